/*
 * Tests the live screens under Robolectric with a real AppActivity as thiz. The dialog is reached
 * through MyLiveView.myliveView and the activity through the intent OpenLive starts. The helpers
 * read each chat row back as its visible side plus its texts, and type into the edit box before
 * clicking send. The tests check that the player lists both streams and that rows land left or
 * right. A send queues "CHATMSG_" plus the text in the game's m_loginEvent, and empty sends queue
 * nothing. They also check the chat toggle, the cap of a hundred rows, and that the activity
 * releases its player on destroy.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.cocos2dx.cpp.ScreensTest.player;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbezo.bwzj.yijie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	private static final String LOW = "http://127.0.0.1/live_550.m3u8";
	private static final String HIGH = "http://127.0.0.1/live_900.m3u8";
	private AppActivity game;

	@Before
	public void startGame() {
		// setup runs onCreate, which sets AppActivity.thiz; the static open methods need it.
		game = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
	}

	private MyLiveView openDialog() {
		// runOnUiThread runs the Runnable at once when called on the main thread, where the test
		// runs, so the dialog already shows.
		AppActivity.OpenLiveView(LOW, HIGH);
		assertTrue(MyLiveView.myliveView.isShowing());
		return MyLiveView.myliveView;
	}

	/** Each chat row as shown: its visible side, then the name and the message. */
	private static List<String> rows(View screen) {
		ListView list = screen.findViewById(R.id.msg_list_view);
		// Each row is built by the adapter with no view to reuse, so every row is read, not only
		// those on screen.
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			boolean left = row.findViewById(R.id.left_layout).getVisibility() == View.VISIBLE;
			// Exactly one side of a row may be visible.
			assertEquals(left, row.findViewById(R.id.right_layout).getVisibility() != View.VISIBLE);
			rows[i] = left ? "left " + text(row, R.id.left_name) + " " + text(row, R.id.left_msg)
					: "right " + text(row, R.id.right_name) + " " + text(row, R.id.right_msg);
		}
		return Arrays.asList(rows);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void send(View screen, String text) {
		((EditText) screen.findViewById(R.id.edit_text)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void liveDialogPlaysShowsRowsAndSends() {
		View screen = openDialog().getWindow().getDecorView();
		assertTrue(player(screen).contains("标清 HLS " + LOW));
		assertTrue(player(screen).contains("高清 HLS " + HIGH));
		((EditText) screen.findViewById(R.id.edit_text)).setText("hello");
		// A "1+" message is our own: it clears the edit box and shows on the right, as ":me
		// hello".
		MyLiveView.myliveView.ShowMyChatMsg("1+7", "me", "hello");
		assertEquals("", text(screen, R.id.edit_text));
		MyLiveView.myliveView.ShowMyChatMsg("0+8", "Tom", "hi");
		// This message adds no row: the next assertion finds only two.
		MyLiveView.myliveView.ShowMyChatMsg("2+9", "Ann", "");
		// A received row shows the name followed by a colon, and a sent row shows the colon before
		// the name.
		assertEquals(List.of("right :me hello", "left Tom: hi"), rows(screen));
		send(screen, "gg");
		// An empty send queues no event.
		send(screen, "");
		assertEquals(List.of("CHATMSG_gg"), game.m_loginEvent);
	}

	@Test
	public void sizedLiveDialogShowsItsChat() {
		// The sized constructor is built and shown directly, so no static open method is involved.
		MyLiveView live = new MyLiveView(game, 300, 200, R.style.MyDialogStyle);
		live.show();
		live.ShowMyChatMsg("0+1", "Tom", "hi");
		assertEquals(List.of("left Tom: hi"), rows(live.getWindow().getDecorView()));
	}

	@Test
	public void closeChatHidesTheChatAreaAndOpenShowsIt() {
		View screen = openDialog().getWindow().getDecorView();
		Button toggle = screen.findViewById(R.id.btn_closechat);
		View chat = screen.findViewById(R.id.chatLayout);
		// The toggle hides the chat with INVISIBLE and swaps its label, and a second click
		// restores both.
		toggle.performClick();
		assertEquals(View.INVISIBLE, chat.getVisibility());
		assertEquals("开启弹幕", toggle.getText().toString());
		toggle.performClick();
		assertEquals(View.VISIBLE, chat.getVisibility());
		assertEquals("关闭弹幕", toggle.getText().toString());
	}

	@Test
	public void aSendAboveAHundredMessagesDropsTheOldestAndTheListStillScrolls() {
		MyLiveView live = openDialog();
		View screen = live.getWindow().getDecorView();
		// 0 to 100 inclusive adds 101 messages.
		for (int i = 0; i <= 100; i++) {
			live.ShowMyChatMsg("0+1", "n" + i, "m" + i);
		}
		// Runs anything the dialog posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// This send drops the oldest row (n0), bringing the list back to 100.
		send(screen, "");
		ListView list = screen.findViewById(R.id.msg_list_view);
		for (int i = 0; i < 50; i++) {
			// Fifty scrolls of 500 pixels after the trim must not throw.
			list.scrollListBy(500);
		}
		live.ShowMyChatMsg("0+1", "last", "m");
		List<String> rows = rows(screen);
		// 100 rows after the trim plus "last" makes 101, now starting at n1.
		assertEquals(101, rows.size());
		assertEquals("left n1: m1", rows.get(0));
		send(screen, "");
		// The next send trims again, so n1 goes and n2 leads.
		assertEquals("left n2: m2", rows(screen).get(0));
	}

	@Test
	public void liveActivityPlaysTheExtrasSendsShowsAReceivedRowAndReleasesThePlayer() {
		AppActivity.OpenLive(LOW, HIGH);
		// opened checks that OpenLive started MyLive and builds it from that intent with its
		// extras.
		ActivityController<MyLive> controller = ScreensTest.opened(game, MyLive.class);
		MyLive live = controller.get();
		View screen = live.getWindow().getDecorView();
		assertTrue(player(screen).contains("标清 HLS " + LOW));
		// The activity labels the high stream MP4, while the dialog labels it HLS.
		assertTrue(player(screen).contains("高清 MP4 " + HIGH));
		send(screen, "hi all");
		assertEquals(Collections.singletonList("CHATMSG_hi all"), game.m_loginEvent);
		// The one-string form "12_Tom:x:hi" shows as a received row from Tom saying hi.
		live.ShowMyChatMsg("12_Tom:x:hi");
		assertEquals(List.of("left Tom: hi"), rows(screen));
		// Clearing the log leaves only what the shutdown logs.
		ShadowLog.clear();
		controller.pause().stop().destroy();
		// Destroy logs one player state, 3, under the tag MyLive.
		assertEquals(List.of("player states:3"), ScreensTest.states("MyLive"));
	}
}
