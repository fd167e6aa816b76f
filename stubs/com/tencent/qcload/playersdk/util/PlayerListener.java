/*
 * Stand-in for the video player SDK's listener (the SDK itself is not available here).
 * Only the members the app calls.
 */
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {
	void onStateChanged(int states);

	void onError(Exception e);
}
