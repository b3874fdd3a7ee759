package com.zhuiji7.filedownloader.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Replacement for the download library's service, which can't be had here: it creates the
 * DownLoadManager when it starts and hands it out.
 */
public class DownLoadService extends Service {
	private static DownLoadManager downLoadManager;

	public static DownLoadManager getDownLoadManager() {
		return downLoadManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downLoadManager = new DownLoadManager();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
