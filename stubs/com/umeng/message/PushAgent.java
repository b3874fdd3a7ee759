package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK, which can't be had here: there is no push service, so nothing
 * is registered with a server. It keeps the click handler set on it and hands it back, so a
 * notification click can be delivered the way the push service would.
 */
public class PushAgent {
	private static PushAgent instance;
	private UmengNotificationClickHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void register(IUmengRegisterCallback callback) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}

	/** No device token, as no push service registered this device. */
	public String getRegistrationId() {
		return "";
	}

	public void setDebugMode(boolean debug) {
	}

	public void onAppStart() {
	}
}
