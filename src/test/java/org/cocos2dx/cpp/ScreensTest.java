/*
 * Tests AppActivity's event queue and the web page, announcement and video screens under
 * Robolectric. Each test starts the screen through AppActivity's static methods, then finds it
 * through the intent the game started or through a static dialog field. The static helpers opened,
 * player, back and states are shared with LiveTest. They build a started activity, read the
 * player's text, press back, and list the messages logged under a tag in order.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selbezo.bwzj.yijie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private AppActivity game;

	@Before
	public void startGame() {
		// The same two extras that the update screen passes to the game.
		Intent intent = new Intent().putExtra("str", "12").putExtra("str1", "5");
		game = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
	}

	/** Builds the activity that the game asked for, from the intent it started. */
	static <T extends Activity> ActivityController<T> opened(Activity game, Class<T> type) {
		// Taking the intent removes it, so each call gets the next activity started.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the very intent the game sent, so its extras reach onCreate.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** What the player shows: the stream it plays, then the other qualities. */
	static String player(View screen) {
		// The player's first child holds the text naming its streams.
		return ((TextView) ((ViewGroup) screen.findViewById(R.id.player)).getChildAt(0)).getText().toString();
	}

	static boolean back(Activity activity) {
		// The key goes straight to onKeyDown, and the result says whether the screen handled it.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void gameActivityQueuesEvents() {
		// onCreate made this instance the static thiz.
		assertSame(game, AppActivity.thiz);
		AppActivity.AddLoginEvent("loginOk");
		assertEquals("loginOk", game.m_loginEvent.get(game.m_loginEvent.size() - 1));
	}

	@Test
	public void webPageKeepsLinksAndGoesBackThenCloses() {
		AppActivity.OpenWebView("http://127.0.0.1/notice.html");
		OpenWebView page = opened(game, OpenWebView.class).get();
		WebView web = page.findViewById(R.id.webview1);
		assertEquals("http://127.0.0.1/notice.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView keeps no history of its own: the test records what a WebView would.
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/notice.html");
		// Returning false lets the WebView itself load a link clicked in the page.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/more.html"));
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/more.html");
		// With two entries in history, back is handled by going back once.
		assertTrue(back(page));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		ShadowLooper.idleMainLooper();
		// After the main looper runs, the page is also finishing.
		assertTrue(page.isFinishing());
	}

	@Test
	public void announcementLoadsTheUrlAndCloseQueuesAnEvent() {
		AppActivity.OpenWebDialog("http://127.0.0.1/gonggao.html");
		OpenWebDialog dialog = OpenWebDialog.myWebDialog;
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.webview1);
		assertEquals("http://127.0.0.1/gonggao.html", shadowOf(web).getLastLoadedUrl());
		// The close button dismisses the announcement and queues "closeWebGongGao" for the game.
		dialog.findViewById(R.id.gg_close).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(game.m_loginEvent.contains("closeWebGongGao"));
	}

	@Test
	public void videoViewPlaysBothStreamsAndBackPausesReleasesCloses() {
		AppActivity.OpenGirlView("http://127.0.0.1/girl");
		OpenGirlView video = opened(game, OpenGirlView.class).get();
		// The asserted addresses differ from the url passed to OpenGirlView.
		assertTrue(player(video.getWindow().getDecorView()).contains("标清 HLS http://2895.liveplay.myqcloud.com/"));
		assertTrue(player(video.getWindow().getDecorView()).contains("高清 MP4 http://2527.vod.myqcloud.com/"));
		// Only the logs from the back press on are counted.
		ShadowLog.clear();
		assertTrue(back(video));
		ShadowLooper.idleMainLooper();
		// Back logs state 2 and then 3 under the tag OpenGirlView before the screen finishes.
		assertEquals(List.of("player states:2", "player states:3"), states("OpenGirlView"));
		assertTrue(video.isFinishing());
	}

	@Test
	public void videoViewDestroyedWithoutBackReleasesThePlayer() {
		AppActivity.OpenGirlView("http://127.0.0.1/girl");
		ActivityController<OpenGirlView> video = opened(game, OpenGirlView.class);
		ShadowLog.clear();
		video.pause().stop().destroy();
		// Without back, shutdown logs only state 3.
		assertEquals(List.of("player states:3"), states("OpenGirlView"));
	}

	static List<String> states(String tag) {
		List<String> states = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			states.add(item.msg);
		}
		return states;
	}
}
