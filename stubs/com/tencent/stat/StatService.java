package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

/** Stand-in for Tencent MTA statistics, which can't be had here: events are not reported anywhere. */
public class StatService {
	public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
	}

	public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
	}
}
