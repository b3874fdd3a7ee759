package com.selvozo.topmobile.utlis;

/**
 * Values shared between the screens.
 */
public class Constant {
	/** Shared folder: MainActivity sets it to the app's cache directory. */
	public static String path;

	/** File in path + "/youtube/" that DownTaskUtlis saves the video info into and ListDialog reads. */
	public static final String VIDEO_INFO = "video_info";
}
