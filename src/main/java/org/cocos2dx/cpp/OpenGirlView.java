/*
 * Full-screen activity that plays a fixed pair of streams through VideoRootFrame; it reads a
 * WEBSTR extra that the player never uses. Back is routed through a Handler message, so release
 * and finish run after the key event returns. isExit tells onDestroy whether that release has
 * already been queued.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.selbezo.bwzj.yijie.R;
import com.tencent.qcload.playersdk.ui.VideoRootFrame;
import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays two fixed stream urls. Back pauses playback, then releases the player and finishes; a
 * destroy without Back releases the player there.
 */
public class OpenGirlView extends Activity {
	private final String TAG = "OpenGirlView";
	private VideoRootFrame girlView;
	private static int count = 0;
	/**
	 * Set once Back has queued the release, so onDestroy skips its own release and the player is
	 * released only once.
	 */
	private boolean isExit = false;
	String m_sUrl = "";
	public OpenGirlView() {
	}

	/**
	 * Must run after setContentView because it looks up the player view; the webStr argument is
	 * not read.
	 */
	public void OpenGrilViewDg(String webStr) {
		VideoRootFrame frame = (VideoRootFrame) findViewById(R.id.player);
		girlView = frame;
		frame.setMenu(new ArrayList<String>());
		// 视频播放地址列表
		List<VideoInfo> lists = new ArrayList<VideoInfo>();
		VideoInfo v = new VideoInfo();
		// 视频标清
		v.description = "标清";
		v.type = VideoInfo.VideoType.HLS;
		v.url = "http://2895.liveplay.myqcloud.com/2895_786407741b0a11e6b91fa4dcbef5e35a_550.m3u8";
		lists.add(v);

		// 视频高清
		v = new VideoInfo();
		v.description = "高清";
		v.type = VideoInfo.VideoType.MP4;
		v.url = "http://2527.vod.myqcloud.com/2527_117134a2343111e5b8f5bdca6cb9f38c.f20.mp4";
		lists.add(v);

		frame.setListener(new PlayerListener() {
			@Override
			public void onStateChanged(int states) {
				Log.d(TAG, "player states:" + states);
			}
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		});
		frame.play(lists);
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhtxgirl);
		// getExtras() must be non-null, so the launching intent has to carry extras.
		m_sUrl = getIntent().getExtras().getString("WEBSTR");
		OpenGrilViewDg(m_sUrl);
	}

	@Override
	protected void onDestroy() {
		if (!isExit) {
			girlView.release();
		}
		super.onDestroy();
	}

	/**
	 * Created during construction on the main thread, so message 1 is handled on that looper after
	 * onKeyDown has returned.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				girlView.release();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = false;
		// 按返回键时暂停播放并退出
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			girlView.pause();
			
			isExit = true;
			handler.sendEmptyMessage(1);
			temp = true;
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

}
