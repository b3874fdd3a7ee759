package com.selvozo.topmobile.utlis;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a video's info on a worker thread.
 */
public class DownTaskUtlis {
	private static final int TIMEOUT = 15000;

	/**
	 * Saves the body of url into Constant.VIDEO_INFO in the folder path, which is created when
	 * missing. True only when the file was saved; on failure no file is left.
	 */
	public static boolean loadDownFile(String url, String path, Context context) {
		File dir = new File(path);
		dir.mkdirs();
		File file = new File(dir, Constant.VIDEO_INFO);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			}
			return true;
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}
}
