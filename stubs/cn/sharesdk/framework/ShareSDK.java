package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK, which can't be had here: the app only initialises it. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
