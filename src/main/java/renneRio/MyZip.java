package renneRio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class MyZip {

	/**
	 * The stream of the entry entryName in the zip at zipPath, or null when the zip has no such
	 * entry. Closing the stream closes the zip.
	 */
	public static InputStream UpZip(String zipPath, String entryName) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			if (entry.getName().equals(entryName)) {
				return zip;
			}
		}
		zip.close();
		return null;
	}
}
