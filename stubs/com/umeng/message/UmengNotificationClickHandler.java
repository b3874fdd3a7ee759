package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Stand-in for the Umeng push SDK's notification click handler; the app overrides the custom action. */
public class UmengNotificationClickHandler {
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
