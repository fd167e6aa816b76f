/*
 * Tests RequestUtil against a LocalServer. Each returned line comes back preceded by a newline,
 * GET sends its parameters as the query and POST as the body, and an unreachable server gives an
 * empty string.
 */
package renneRio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class RequestUtilTest {

	@Test
	public void getAndPostReturnTheBodyEachLineAfterANewline() throws Exception {
		LocalServer server = new LocalServer(0);
		server.files.put("/two", "a\nb".getBytes(StandardCharsets.UTF_8));
		try {
			// /echo answers with the method and the query or body it got.
			assertEquals("\nGET id=7&n=x", RequestUtil.sendGet(server.url() + "/echo", "id=7&n=x"));
			assertEquals("\nPOST id=7&n=x", RequestUtil.sendPost(server.url() + "/echo", "id=7&n=x"));
			// A two-line body comes back as each line after a newline.
			assertEquals("\na\nb", RequestUtil.sendGet(server.url() + "/two", ""));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerGivesAnEmptyResult() throws Exception {
		// Nothing listens on this port, so the connection is refused.
		String url = "http://127.0.0.1:" + LocalServer.freePort() + "/echo";
		assertEquals("", RequestUtil.sendGet(url, "a=1"));
		assertEquals("", RequestUtil.sendPost(url, "a=1"));
	}
}
