/*
 * Stand-in for the video player SDK's stream description (the SDK itself is not available here).
 * Only the members the app calls.
 */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
	public enum VideoType {
		HLS, MP4
	}

	public String description;
	public VideoType type;
	public String url;
}
