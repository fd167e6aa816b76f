/*
 * Keeps the most recently created instance in the static thiz and a synchronized list of event
 * strings for the game, and opens the web page, video and live screens as activities or dialogs.
 * Every static method reads thiz, so none can run before the first onCreate. Each open method
 * hands its work to runOnUiThread, so the activity start or dialog show happens on the UI thread
 * whichever thread calls it.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selbezo.bwzj.yijie.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's activity. The game's native code reads its events from m_loginEvent and calls the
 * static open methods below to show the app's screens.
 */
public class AppActivity extends Activity {
	/**
	 * Null until the first onCreate; a later AppActivity replaces it.
	 */
	public static Activity thiz = null;
	// 发给游戏的事件
	public List<String> m_loginEvent = Collections.synchronizedList(new ArrayList<String>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thiz = this;
	}

	/**
	 * The cast holds because only AppActivity.onCreate assigns thiz.
	 */
	public static void AddLoginEvent(String event) {
		((AppActivity) thiz).m_loginEvent.add(event);
	}

	private static void startOnUiThread(final Intent intent) {
		thiz.runOnUiThread(new Runnable() {
			public void run() {
				thiz.startActivity(intent);
			}
		});
	}

	// 打开网页
	public static void OpenWebView(String url) {
		// The screen reads the address from the "WEBSTR" extra; OpenGirlView uses the same key.
		startOnUiThread(new Intent(thiz, OpenWebView.class).putExtra("WEBSTR", url));
	}

	// 打开公告弹窗
	public static void OpenWebDialog(final String url) {
		thiz.runOnUiThread(new Runnable() {
			public void run() {
				new OpenWebDialog(thiz, R.style.MyDialogStyle, url).show();
			}
		});
	}

	// 打开视频
	public static void OpenGirlView(String url) {
		startOnUiThread(new Intent(thiz, OpenGirlView.class).putExtra("WEBSTR", url));
	}

	// 打开直播
	public static void OpenLive(String urllow, String urlhigh) {
		// Both stream addresses travel as the "urllow" and "urlhigh" extras.
		startOnUiThread(new Intent(thiz, MyLive.class).putExtra("urllow", urllow).putExtra("urlhigh", urlhigh));
	}

	// 打开直播弹窗
	public static void OpenLiveView(final String urllow, final String urlhigh) {
		thiz.runOnUiThread(new Runnable() {
			public void run() {
				new MyLiveView(thiz, R.style.MyDialogStyle, urllow, urlhigh).show();
			}
		});
	}
}
