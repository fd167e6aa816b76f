package renneRio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on 127.0.0.1 for the tests: serves the bytes put in files by path, a byte range
 * when asked (unless ranges is off), and under /echo the method with the query or the body.
 */
class LocalServer {
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	boolean ranges = true;
	private final HttpServer server;

	LocalServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** A port on 127.0.0.1 that nothing listens on, for a server to start on later. */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper until done holds, as the app's own looper would; fails after 10 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = files.get(path);
		int status = 200;
		if (path.equals("/echo")) {
			String text = ex.getRequestMethod() + " " + (ex.getRequestMethod().equals("GET")
					? ex.getRequestURI().getQuery()
					: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			body = text.getBytes(StandardCharsets.UTF_8);
		} else if (body == null) {
			status = 404;
			body = new byte[0];
		} else if (ranges && ex.getRequestHeaders().getFirst("Range") != null) {
			String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
			int from = Integer.parseInt(range[0]);
			int to = Integer.parseInt(range[1]);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(body, from, part, 0, part.length);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			status = 206;
			body = part;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
