/*
 * Stand-in for the video player SDK's player view, a renderer that is not rebuilt here: it decodes
 * nothing. play() shows the chosen stream (the first) and the other qualities as text, and each
 * call reports its state to the listener.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcload.playersdk.util.PlayerListener;
import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_RELEASED = 3;

	private final TextView screen;
	private PlayerListener listener;

	public VideoRootFrame(Context context) {
		this(context, null);
	}

	public VideoRootFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		screen = new TextView(context);
		addView(screen);
	}

	public void setMenu(List<String> menu) {
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void play(List<VideoInfo> videos) {
		StringBuilder text = new StringBuilder();
		for (VideoInfo v : videos) {
			text.append(text.length() == 0 ? "playing " : "\n").append(v.description).append(' ')
					.append(v.type).append(' ').append(v.url);
		}
		screen.setText(text);
		report(STATE_PLAYING);
	}

	public void pause() {
		report(STATE_PAUSED);
	}

	public void release() {
		screen.setText("");
		report(STATE_RELEASED);
	}

	private void report(int state) {
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}
}
