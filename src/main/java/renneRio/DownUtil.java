/*
 * Downloads one http url into targetFile as threadNum byte ranges fetched in parallel, and reports
 * to the handler. download() opens the connection and checks the file on the caller's thread, so
 * bad input throws there. A background thread in begin reads the length, sizes the file, sends 256
 * and starts one thread per part. Each part writes at its own offset and adds to the shared done
 * count through synchronized progress. partDone sends 258 once the last part finishes. A part that
 * fails only logs and skips partDone, so 258 is then not sent.
 */
package renneRio;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：把 url 分成 threadNum 段下载到 targetFile。
 * handler 收到 256 开始，257 进度（arg1 为百分比），258 完成。
 */
public class DownUtil {
	private static final String TAG = "DownUtil";
	private String path;
	private String targetFile;
	private int threadNum;
	private Handler handler;
	private long fileSize;
	private long done = 0;
	/**
	 * Starts below zero so the first progress call, even at 0%, sends a message.
	 */
	private int sentPercent = -1;
	/**
	 * Set in begin before any part thread starts, then counted down under the object's lock.
	 */
	private int partsLeft;

	public DownUtil(String path, String targetFile, int threadNum, Handler handler) {
		this.path = path;
		this.targetFile = targetFile;
		this.threadNum = threadNum;
		this.handler = handler;
	}

	/**
	 * Throws when the url is no http address or the target file can't be written; the transfer
	 * itself runs on threads of its own.
	 */
	public void download() throws Exception {
		final HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Opening in "rw" creates the file or fails at once, for instance when its directory is
		// missing.
		new RandomAccessFile(targetFile, "rw").close();
		new Thread() {
			public void run() {
				try {
					begin(conn);
				} catch (IOException e) {
					Log.e(TAG, "download " + path + " failed", e);
				}
			}
		}.start();
	}

	private void begin(HttpURLConnection conn) throws IOException {
		final URL url = conn.getURL();
		conn.setConnectTimeout(5000);
		// Asking for the length makes the request; the connection is then closed and each part
		// opens its own.
		fileSize = conn.getContentLength();
		conn.disconnect();
		RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
		file.setLength(fileSize);
		file.close();
		partsLeft = threadNum;
		handler.sendEmptyMessage(256);
		// Rounds up so the parts cover the whole file: 100000 bytes over 3 threads gives 33334, so
		// the parts are 0-33334, 33334-66668 and 66668-100000.
		long partSize = (fileSize + threadNum - 1) / threadNum;
		for (int i = 0; i < threadNum; i++) {
			// Clamping keeps surplus parts empty: 2 bytes over 3 threads gives parts 0-1, 1-2 and
			// 2-2. The last part only calls partDone.
			final long start = Math.min(fileSize, i * partSize);
			final long end = Math.min(fileSize, start + partSize);
			new Thread() {
				public void run() {
					try {
						if (start < end) {
							downloadPart(url, start, end);
						}
						partDone();
					} catch (IOException e) {
						Log.e(TAG, "download " + path + " failed", e);
					}
				}
			}.start();
		}
	}

	private void downloadPart(URL url, long start, long end) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// The header's end is inclusive, hence end - 1.
		conn.setRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
		long pos = start;
		try (InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(targetFile, "rw")) {
			// 服务器不支持分段时发来整个文件，跳过本段之前的字节
			long skip = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? 0 : start;
			file.seek(start);
			byte[] buffer = new byte[8192];
			int n;
			while (pos < end && (n = in.read(buffer)) > 0) {
				// With a full-file reply, skip starts at start and whole buffers are dropped until
				// it runs out. The first kept buffer is then written from offset off.
				int off = (int) Math.min(n, skip);
				skip -= off;
				// Stops at the part's end even when the server keeps sending the rest of the file;
				// len can be 0 while skipping.
				int len = (int) Math.min(n - off, end - pos);
				file.write(buffer, off, len);
				pos += len;
				progress(len);
			}
		}
		// The stream ended before the range was filled.
		if (pos < end) {
			throw new IOException("connection closed at byte " + pos + " of " + end);
		}
	}

	private synchronized void progress(int n) {
		done += n;
		// Computed in long before dividing, so done * 100 cannot overflow an int; 50000 of 100000
		// gives 50.
		int percent = (int) (done * 100 / fileSize);
		// Only a higher whole percent is sent, so the handler sees at most one 257 per percent
		// from 0 to 100.
		if (percent > sentPercent) {
			sentPercent = percent;
			handler.sendMessage(handler.obtainMessage(257, percent, 0));
		}
	}

	private synchronized void partDone() {
		if (--partsLeft == 0) {
			handler.sendEmptyMessage(258);
		}
	}
}
