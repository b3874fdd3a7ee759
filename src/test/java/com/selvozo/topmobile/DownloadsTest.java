/*
 * Tests the download flow end to end: request posts a Bundle with url, title, photo and video type
 * to MainActivity.handler, and the test checks the badge and the "down" preferences that follow.
 * Opening the downloads tab clears both and fetches the queued items from a local server. rows
 * waits until enough list rows end in finished or failed, and the saved file is compared byte for
 * byte.
 */
package com.selvozo.topmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvozo.topmobile.activity.MainActivity;
import com.selvozo.topmobile.utlis.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class DownloadsTest extends AppTest {
	private static void request(String url, String title, String video) {
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putString("title", title);
		data.putString("photo", "https://i.ytimg.com/vi/abc/default.jpg");
		data.putString("video", video);
		Message msg = Message.obtain();
		msg.setData(data);
		MainActivity.handler.sendMessage(msg);
		idle();
	}

	private static String rows(ListView list, int finished) throws Exception {
		// split with limit -1 keeps the trailing empty piece, so n done rows give n+1 pieces:
		// "Clip/One  finished|Gone  failed|" splits into 3, so rows(list, 2) returns once both
		// rows are done.
		await(() -> text(list).split("finished|failed", -1).length > finished);
		return text(list);
	}

	private static String text(ListView list) {
		String rows = "";
		for (int r = 0; r < list.getCount(); r++) {
			rows += list.getItemAtPosition(r) + "|";
		}
		return rows;
	}

	@Test
	public void requestsBumpTheBadgeAndTheDownloadsTabDownloadsAndListsThem() throws Exception {
		byte[] video = new byte[300000];
		// A fixed seed gives the same 300000 bytes on every run.
		new Random(7).nextBytes(video);
		HttpServer server = serve("/clip.mp4", video);
		try {
			start();
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			TextView badge = (TextView) activity.findViewById(R.id.sum);
			request(base + "/clip.mp4", "Clip/One", "video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"");
			request(base + "/gone.webm", "Gone", "video/webm");
			// The request with a null title is not counted: the badge reads 2 and the list later
			// shows only two rows.
			request(base + "/other.mp4", null, "video/mp4");
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("2", badge.getText().toString());
			SharedPreferences down = app.getSharedPreferences("down", 0);
			assertEquals(base + "/gone.webm", down.getString("url", null));
			assertEquals("Gone", down.getString("title", null));

			tap(R.id.downlayout);
			assertEquals(View.INVISIBLE, badge.getVisibility());
			assertEquals("", badge.getText().toString());
			assertTrue(down.getAll().isEmpty());
			ListView list = (ListView) shown();
			assertEquals("Clip/One  finished|Gone  failed|", rows(list, 2));
			// The slash in "Clip/One" becomes an underscore in the saved file name.
			assertArrayEquals(video, Files.readAllBytes(new File(Constant.path, "Clip_One.mp4").toPath()));

			down.edit().putString("url", base + "/clip.mp4?again").putString("title", "Again").commit();
			// Message 2 makes the activity take up the request stored in "down"; the server
			// answers it as /clip.mp4 because it ignores the query.
			MainActivity.handler.sendEmptyMessage(2);
			idle();
			assertEquals("Clip/One  finished|Gone  failed|Again  finished|", rows(list, 3));
		} finally {
			server.stop(0);
		}
	}
}
