/*
 * Builds its view once from the saved info file. The file is parsed as a form, its
 * url_encoded_fmt_stream_map is split on commas, and each piece is parsed as a form of its own.
 * Streams without a url are dropped, and the rest become rows of quality and type in map order.
 * With no usable stream, a padded no-format text is shown instead of the list.
 */
package com.selvozo.topmobile.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvozo.topmobile.R;
import com.selvozo.topmobile.activity.MainActivity;
import com.selvozo.topmobile.utlis.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the formats of a video from the get_video_info answer saved in path; picking one hands it
 * to MainActivity.handler as a download request.
 */
public class ListDialog extends DialogFragment {
	/**
	 * The folder that holds the info file; it is read only in onCreateView.
	 */
	private final String path;

	/** style is the DialogFragment style; url and cache tell which get_video_info URL was read and whether it was fetched before. */
	public ListDialog(int style, String path, String url, boolean cache) {
		// Theme 0 lets DialogFragment pick the default theme for the given style.
		setStyle(style, 0);
		this.path = path;
	}

	/** Reads a URL-encoded form (key=value pairs joined by &) into a bundle. */
	private static Bundle parseForm(String form) {
		Bundle values = new Bundle();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pieces without '=' and pieces with an empty key: in "=x&a=1" only a is
			// kept.
			if (eq > 0) {
				// '+' becomes a space only in the value and before percent-decoding, so "My+video"
				// reads "My video" while an encoded %2B stays a plus.
				values.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1).replace('+', ' ')));
			}
		}
		return values;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle info;
		try {
			// A missing or unreadable file gives an empty bundle, which leads to the no-format
			// text.
			info = parseForm(new String(Files.readAllBytes(new File(path, Constant.VIDEO_INFO).toPath()), "UTF-8").trim());
		} catch (IOException e) {
			info = new Bundle();
		}
		final List<Bundle> streams = new ArrayList<>();
		List<String> rows = new ArrayList<>();
		String map = info.getString("url_encoded_fmt_stream_map", "");
		// Commas inside a stream's own values are still percent-encoded after the outer parse, so
		// only the commas between streams split here; the inner parse then decodes them.
		for (String form : map.split(",")) {
			Bundle stream = parseForm(form);
			if (stream.getString("url") != null) {
				streams.add(stream);
				rows.add(stream.getString("quality") + "  " + stream.getString("type"));
			}
		}
		if (streams.isEmpty()) {
			TextView text = new TextView(getActivity());
			text.setPadding(32, 32, 32, 32);
			text.setText(R.string.no_format);
			return text;
		}
		final String title = info.getString("title");
		final String photo = info.getString("thumbnail_url");
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("url", streams.get(position).getString("url"));
				data.putString("title", title);
				data.putString("photo", photo);
				// The MIME type is sent as "video"; DownFragment.refresh later takes the file
				// extension from it.
				data.putString("video", streams.get(position).getString("type"));
				msg.setData(data);
				MainActivity.handler.sendMessage(msg);
				dismiss();
			}
		});
		return list;
	}
}
