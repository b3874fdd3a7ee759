package com.zhuiji7.filedownloader.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Replacement for the download library's manager, which can't be had here: downloads each added
 * task over HTTP into its file on a worker thread and tells its listener as the progress changes.
 */
public class DownLoadManager {
	public static final int LOADING = 0, FINISHED = 1, FAILED = 2;

	public interface DownLoadListener {
		void onProgress(TaskInfo task);
	}

	public static class TaskInfo {
		public final String title, url;
		public final File file;
		/** Bytes in all, or -1 while unknown. */
		public volatile long size = -1, done;
		public volatile int state = LOADING;

		TaskInfo(String title, String url, File file) {
			this.title = title;
			this.url = url;
			this.file = file;
		}

		public int percent() {
			return size > 0 ? (int) (done * 100 / size) : 0;
		}
	}

	private final List<TaskInfo> tasks = new CopyOnWriteArrayList<>();
	private volatile DownLoadListener listener;

	public List<TaskInfo> getAllTask() {
		return tasks;
	}

	public void setAllTaskListener(DownLoadListener listener) {
		this.listener = listener;
	}

	public void addTask(String title, String url, File file) {
		final TaskInfo task = new TaskInfo(title, url, file);
		tasks.add(task);
		new Thread(() -> download(task)).start();
	}

	private void download(TaskInfo task) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			task.file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(task.file)) {
				task.size = conn.getContentLengthLong();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					int before = task.percent();
					task.done += n;
					if (task.percent() != before) {
						tell(task);
					}
				}
			}
			task.state = FINISHED;
		} catch (IOException e) {
			task.state = FAILED;
		}
		tell(task);
	}

	private void tell(TaskInfo task) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onProgress(task);
		}
	}
}
