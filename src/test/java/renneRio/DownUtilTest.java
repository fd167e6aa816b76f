/*
 * Tests DownUtil against a LocalServer: the parts must rebuild the whole file whether or not the
 * server honours ranges. The handler must get 256, then rising percents ending at 100, then 258.
 * Other tests check that download throws on the caller's thread for input it cannot begin with,
 * and that MyZip.UpZip returns null for an absent entry.
 */
package renneRio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static renneRio.LocalServer.idleUntil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownUtilTest {

	@Test
	public void partsMakeTheWholeFileWithOrWithoutRangeSupport() throws Exception {
		byte[] data = new byte[100000];
		for (int i = 0; i < data.length; i++) {
			// A pattern that varies with position, so a part written at the wrong offset fails the
			// byte compare.
			data[i] = (byte) (i * 31 + i / 256);
		}
		// With ranges off, the server sends the whole file with status 200, which drives
		// DownUtil's skip path.
		for (boolean ranges : new boolean[] { true, false }) {
			LocalServer server = new LocalServer(0);
			server.ranges = ranges;
			server.files.put("/f.zip", data);
			File target = File.createTempFile("down", ".zip");
			target.deleteOnExit();
			List<Integer> got = new ArrayList<Integer>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					// Progress messages record their percent and the others record their code.
					got.add(msg.what == 257 ? msg.arg1 : msg.what);
				}
			};
			// Three threads split 100000 bytes into parts of 33334, 33334 and 33332.
			new DownUtil(server.url() + "/f.zip", target.getPath(), 3, handler).download();
			// The handler runs on the main looper, which idleUntil keeps running.
			idleUntil(() -> got.contains(258));
			server.stop();
			assertArrayEquals(data, Files.readAllBytes(target.toPath()));
			assertEquals(Integer.valueOf(256), got.get(0));
			// The last entry is 258 and the one before it is 100.
			assertEquals(Integer.valueOf(100), got.get(got.size() - 2));
			// Index 0 is 256, so comparing starts at the second percent.
			for (int i = 2; i < got.size() - 1; i++) {
				assertEquals("percent rises", true, got.get(i) > got.get(i - 1));
			}
		}
	}

	@Test
	public void downloadThrowsWhenItCannotBegin() throws Exception {
		File file = File.createTempFile("down", ".zip");
		file.deleteOnExit();
		String target = file.getPath();
		Handler handler = new Handler(Looper.getMainLooper());
		// The three cases are an unparseable url, a url whose connection is not HTTP, and a target
		// in a missing directory; each throws before any thread starts.
		for (String[] bad : new String[][] { { "not a url", target }, { "file:///etc/hostname", target },
				{ "http://127.0.0.1/f.zip", "/no/such/dir/f.zip" } }) {
			try {
				new DownUtil(bad[0], bad[1], 1, handler).download();
				fail(bad[0] + " -> " + bad[1] + " began");
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void upZipGivesNullForAMissingEntry() throws Exception {
		File zip = File.createTempFile("lib", ".zip");
		zip.deleteOnExit();
		Files.write(zip.toPath(), UpdateActivityTest.zip("other.so", new byte[] { 1 }));
		assertNull(MyZip.UpZip(zip.getPath(), "libgame.so"));
	}
}
