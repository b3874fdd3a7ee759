package com.selvozo.topmobile.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvozo.topmobile.R;
import com.selvozo.topmobile.activity.MyappLication;
import com.selvozo.topmobile.utlis.Constant;
import com.zhuiji7.filedownloader.download.DownLoadManager;
import com.zhuiji7.filedownloader.download.DownLoadManager.TaskInfo;

import java.io.File;

/**
 * The downloads tab: adds the request that MainActivity.handler stored in "down" to the download
 * manager, and lists every download with its progress. refresh and setCurrItem may run before the
 * view exists.
 */
public class DownFragment extends Fragment implements DownLoadManager.DownLoadListener {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ListView list;
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		MyappLication.Manager().setAllTaskListener(this);
		update();
		return list;
	}

	/** Adds the stored request, unless its url is already loading or loaded, and updates the list. */
	public void refresh(Context context) {
		SharedPreferences down = context.getSharedPreferences("down", Context.MODE_PRIVATE);
		String url = down.getString("url", null);
		if (url != null && !listed(url)) {
			String title = down.getString("title", "");
			String type = down.getString("video", "");
			String ext = type.contains("/") ? "." + type.split("/")[1].split(";")[0].trim() : "";
			String name = title.replaceAll("[\\\\/:*?\"<>|]", "_") + ext;
			MyappLication.Manager().addTask(title, url, new File(Constant.path, name));
		}
		update();
	}

	private boolean listed(String url) {
		for (TaskInfo task : MyappLication.Manager().getAllTask()) {
			if (task.url.equals(url) && task.state != DownLoadManager.FAILED) {
				return true;
			}
		}
		return false;
	}

	/** Updates the list and moves it to the newest download. */
	public void setCurrItem() {
		update();
		if (list != null) {
			list.setSelection(adapter.getCount() - 1);
		}
	}

	@Override
	public void onProgress(TaskInfo task) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
	}

	private void update() {
		if (adapter == null || !isAdded()) {
			return;
		}
		adapter.clear();
		for (TaskInfo task : MyappLication.Manager().getAllTask()) {
			String state = task.state == DownLoadManager.FINISHED ? getString(R.string.finished)
					: task.state == DownLoadManager.FAILED ? getString(R.string.failed) : task.percent() + "%";
			adapter.add(task.title + "  " + state);
		}
	}
}
