/*
 * Drives the launcher UpdateActivity against a LocalServer whose address is passed in the
 * update.server system property. The server's version file holds a version and the game's two
 * extras, as in "3700_12:5". A version of 3700 starts AppActivity with str 12 and str1 5. A newer
 * one first downloads the zip and unpacks libgame.so into the app's files directory, and a local
 * version file equal to the server's skips the download. A refused connection or a page in another
 * format shows a dialog whose OK retries. Each launch then fails to load the library and logs
 * that.
 */
package renneRio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renneRio.LocalServer.idleUntil;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbezo.bwzj.yijie.R;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	/**
	 * Paths on the server where the update screen fetches the version file and the zip.
	 */
	static final String VERSION = "/zhanji/bwzj_a/20000so/sonew.txt";
	static final String ZIP = "/zhanji/bwzj_a/20000so/libgame.zip";
	private LocalServer server;

	@After
	public void stopServer() {
		// Null when the test started no server.
		if (server != null) {
			server.stop();
		}
		// Cleared so the next test does not reach a stopped server.
		System.clearProperty("update.server");
	}

	@Test
	public void sameVersionStartsTheGameWithTheDataAndApkVersions() throws Exception {
		serve(0).files.put(VERSION, bytes("3700_12:5"));
		UpdateActivity update = launch();
		Intent game = awaitGame(update);
		// Without a download the text stays at the checking message.
		assertEquals("正在检查更新", text(update, R.id.textView));
		assertEquals("12", game.getStringExtra("str"));
		assertEquals("5", game.getStringExtra("str1"));
		assertTrue(update.isFinishing());
		// The native library cannot load in the test host, and that failure is logged.
		assertTrue(loggedLoadFailure());
	}

	@Test
	public void newerVersionDownloadsUnpacksAndKeepsTheNewVersion() throws Exception {
		// Not a real library, so the load after the update also fails.
		byte[] lib = bytes("no real library");
		serve(0).files.put(VERSION, bytes("3701_12:5"));
		server.files.put(ZIP, zip("libgame.so", lib));
		UpdateActivity update = launch();
		awaitGame(update);
		ProgressBar bar = update.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(100, bar.getProgress());
		// The bar stays visible at 100 and the text shows the final percent.
		assertEquals("正在更新....100%", text(update, R.id.textView));
		assertArrayEquals(lib, Files.readAllBytes(new File(update.getFilesDir(), "libgame.so").toPath()));
		// The newer version is saved in the version file.
		assertEquals("3701", read(new File(update.getFilesDir(), "version")));
		assertTrue(loggedLoadFailure());
	}

	@Test
	public void unreachableServerOrAnErrorPageAsksAndRetriesOnOk() throws Exception {
		// No server is there yet, so the first check fails.
		int port = LocalServer.freePort();
		System.setProperty("update.server", "http://127.0.0.1:" + port);
		UpdateActivity update = launch();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		// A server on the same port now answers, but with a page that is not a version line.
		serve(port).files.put(VERSION, bytes("<html>error</html>"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for a newer dialog than the first, showing the second failure.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(again).getTitle().toString());
		// With a valid line, the next OK reaches the game.
		server.files.put(VERSION, bytes("3700_12:5"));
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("12", awaitGame(update).getStringExtra("str"));
	}

	@Test
	public void localVersionFileEqualToTheServersSkipsTheDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Written before launch, so the update screen reads it in place of its own version.
		Files.write(new File(app.getFilesDir(), "version").toPath(), bytes("3705"));
		serve(0).files.put(VERSION, bytes("3705_1:2"));
		UpdateActivity update = launch();
		assertEquals("1", awaitGame(update).getStringExtra("str"));
		// The zip was never downloaded.
		assertFalse(new File(app.getFilesDir(), "libgame.zip").exists());
	}

	private LocalServer serve(int port) throws Exception {
		server = new LocalServer(port);
		// Set before launch so the update screen asks this server.
		System.setProperty("update.server", server.url());
		return server;
	}

	/** Starts the manifest's launcher activity and lets its splash run out. */
	static UpdateActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(UpdateActivity.class.getName(), launcher.getComponent().getClassName());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, launcher).setup().get();
		// Advances the clock by the splash time so onSplashStop runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SFOnlineSplashActivity.SPLASH_MILLIS));
		return update;
	}

	static Intent awaitGame(UpdateActivity update) throws InterruptedException {
		// Peeking leaves the intent in place for the next line to take.
		idleUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent game = shadowOf(update).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
		return game;
	}

	private static boolean loggedLoadFailure() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x")) {
			// The failure message logged under the cocos2d-x tag.
			if (item.msg.equals("load library game UnsatisfiedLinkError")) {
				return true;
			}
		}
		return false;
	}

	private static String text(UpdateActivity update, int id) {
		return ((TextView) update.findViewById(id)).getText().toString();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static byte[] zip(String entry, byte[] content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The zip must be closed before toByteArray, or its central directory is missing.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content);
		}
		return out.toByteArray();
	}
}
