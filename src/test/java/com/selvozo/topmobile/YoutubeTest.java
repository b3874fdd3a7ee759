/*
 * Tests the YouTube tab. openYoutube starts the app, opens the tab and takes the WebView that is
 * the fragment's view, together with its client. visit passes a URL through
 * shouldOverrideUrlLoading and onLoadResource, the way a click inside the page would. The tests
 * cover in-page links, the download icon, search, back and pause handling, and the network check
 * and info fetch behind the icon. They also cover the format dialog fed from a written info file,
 * and loadDownFile against a local server.
 */
package com.selvozo.topmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selvozo.topmobile.activity.MainActivity;
import com.selvozo.topmobile.fragment.YoutubeWeb;
import com.selvozo.topmobile.utlis.Constant;
import com.selvozo.topmobile.utlis.DownTaskUtlis;
import com.selvozo.topmobile.view.ListDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;

public class YoutubeTest extends AppTest {
	private WebView web;
	private WebViewClient client;

	private void openYoutube() throws Exception {
		start();
		tap(R.id.youtubelayout);
		web = MainActivity.youtufragment.getView();
		client = shadowOf(web).getWebViewClient();
	}

	private void visit(String url) {
		// The client must claim every link itself; the checks after each visit show the URL is
		// loaded into the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web, url));
		client.onLoadResource(web, url);
	}

	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void pageKeepsLinksShowsDownloadIconOnWatchPagesAndGoesBack() throws Exception {
		openYoutube();
		assertEquals("https://m.youtube.com/", loaded());
		assertTrue(((ViewGroup) activity.findViewById(R.id.framess)).getChildAt(0) instanceof AdView);
		View icon = activity.findViewById(R.id.downvideo);
		// Any watch URL shows the icon, even when v follows another parameter; other pages set it
		// to GONE.
		for (String page : new String[] { "https://m.youtube.com/watch?v=abc", "https://m.youtube.com/watch?list=PL1&v=xyz",
				"https://m.youtube.com/feed/trending" }) {
			visit(page);
			assertEquals(page, loaded());
			assertEquals(page.contains("watch") ? View.VISIBLE : View.GONE, icon.getVisibility());
		}
		// Without setCanGoBack the back button would have no history to use; exactly one goBack
		// call is expected.
		shadowOf(web).setCanGoBack(true);
		tap(R.id.backss);
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// The page stays paused while the app is behind and its state is saved, and runs again on return.
		controller.pause().stop();
		// setup already resumed the page once, so the shadow's onResumeCalled flag is cleared by
		// reflection; otherwise the checks below could not tell a new resume from that first one.
		Field resumed = ShadowWebView.class.getDeclaredField("onResumeCalled");
		resumed.setAccessible(true);
		resumed.set(shadowOf(web), false);
		controller.saveInstanceState(new Bundle());
		assertFalse(shadowOf(web).wasOnResumeCalled());
		controller.restart().resume();
		assertTrue(shadowOf(web).wasOnResumeCalled());
	}

	@Test
	public void searchLoadsResultsOrThePastedVideoAndHidesHintWhileFocused() throws Exception {
		openYoutube();
		EditText search = (EditText) activity.findViewById(R.id.edt_search);
		search.setText("cat videos");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The space is encoded as %20, and an empty query still opens the results page.
		assertEquals("https://www.youtube.com/results?search_query=cat%20videos", loaded());
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("https://www.youtube.com/results?search_query=", loaded());
		search.setText("https://m.youtube.com/watch?v=abc&t=5");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("https://www.youtube.com/watch?v=abc", loaded());

		String hint = search.getHint().toString();
		assertTrue(search.requestFocus());
		// The hint is blank while the box has focus and comes back when focus leaves it.
		assertEquals("", search.getHint().toString());
		// The icon is made focusable and the visit makes it visible, so it can take focus from the
		// search box.
		activity.findViewById(R.id.downvideo).setFocusable(true);
		visit("https://m.youtube.com/watch?v=abc");
		assertTrue(activity.findViewById(R.id.downvideo).requestFocus());
		assertEquals(hint, search.getHint().toString());
	}

	@Test
	public void downloadIconChecksNetworkFetchesInfoAndListsFormatsToPick() throws Exception {
		openYoutube();
		visit("https://m.youtube.com/watch?v=abc");
		View icon = activity.findViewById(R.id.downvideo);
		View progress = activity.findViewById(R.id.progress);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline: a toast appears and the Wi-Fi settings screen
		// opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(R.id.downvideo);
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowToast.reset();
		icon.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Nothing answers for www.youtube.com here, so the fetch fails.
		String bad = "The network is bad and the connection timed out";
		assertEquals(bad, awaitToast());
		assertFalse(new File(Constant.path + "/youtube/" + Constant.VIDEO_INFO).exists());
		// After a failed fetch a repeat tap fetches again, and opens no dialog without the answer.
		ShadowToast.reset();
		icon.performClick();
		assertEquals(bad, awaitToast());
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("basicDialog"));

		// A tap on a video fetched before reads the saved answer without fetching it again; the page's
		// other parameters are no part of the id.
		Field cache = YoutubeWeb.class.getDeclaredField("cache");
		cache.setAccessible(true);
		cache.set(null, "https://www.youtube.com/get_video_info?video_id=abc");
		visit("https://m.youtube.com/watch?v=abc&t=5");
		// Each stream is a form-encoded query, and streams are joined by commas; the whole map is
		// encoded again as one value of the outer body. Here that gives two rows, hd720 mp4 and
		// medium webm, each shown as quality, two spaces, type.
		String stream = "url=" + enc("http://127.0.0.1:1/v.mp4") + "&quality=hd720&type="
				+ enc("video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"");
		write("status=ok&title=My+video&thumbnail_url=" + enc("https://i.ytimg.com/vi/abc/default.jpg")
				+ "&url_encoded_fmt_stream_map=" + enc(stream + ",url=" + enc("http://127.0.0.1:1/v.webm")
						+ "&quality=medium&type=video%2Fwebm"));
		tap(R.id.downvideo);
		ListView list = (ListView) dialogView();
		assertEquals(2, list.getCount());
		assertEquals("medium  video/webm", list.getItemAtPosition(1));
		// Picking row 0 closes the dialog and stores that stream's URL and type, the decoded title
		// ("My+video" becomes "My video") and the thumbnail in "down".
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("basicDialog"));
		SharedPreferences down = app.getSharedPreferences("down", 0);
		assertEquals("http://127.0.0.1:1/v.mp4", down.getString("url", null));
		assertEquals("My video", down.getString("title", null));
		assertEquals("https://i.ytimg.com/vi/abc/default.jpg", down.getString("photo", null));
		assertEquals("video/mp4; codecs=\"avc1.64001F, mp4a.40.2\"", down.getString("video", null));

		write("status=fail&reason=Invalid+parameters.");
		// With status fail the dialog shows a TextView with the no_format text instead of a list.
		new ListDialog(1, Constant.path + "/youtube/", null, true).show(activity.getSupportFragmentManager(), "basicDialog");
		idle();
		assertEquals(app.getString(R.string.no_format), ((TextView) dialogView()).getText().toString());
	}

	@Test
	public void loadDownFileSavesTheBodyOnlyWhenServed() throws Exception {
		HttpServer server = serve("/get_video_info", "status=ok&title=T".getBytes());
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The youtube folder does not exist yet, so the passing check shows that loadDownFile
			// creates it.
			File dir = new File(Files.createTempDirectory("info").toFile(), "youtube");
			File file = new File(dir, Constant.VIDEO_INFO);
			assertTrue(DownTaskUtlis.loadDownFile(base + "/get_video_info?video_id=abc", dir.getPath(), null));
			assertEquals("status=ok&title=T", new String(Files.readAllBytes(file.toPath())));
			// A 404 returns false and leaves no file behind, removing the one saved by the call
			// before.
			assertFalse(DownTaskUtlis.loadDownFile(base + "/gone?video_id=abc", dir.getPath(), null));
			assertFalse(file.exists());
		} finally {
			server.stop(0);
		}
	}

	/** The first toast shown since the last reset, waiting up to 10 s for the fetch worker. */
	private static String awaitToast() throws InterruptedException {
		// Returns null if no toast appears within 10 s.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static void write(String body) throws Exception {
		// Puts the body at the path the fragment reads fetched info from, Constant.path +
		// "/youtube/" + VIDEO_INFO.
		Files.write(new File(Constant.path + "/youtube/" + Constant.VIDEO_INFO).toPath(), body.getBytes("UTF-8"));
	}

	private View dialogView() {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("basicDialog");
		// The dialog's content is the first child of its root view: a ListView of formats, or a
		// TextView when there are none.
		return ((ViewGroup) dialog.getView()).getChildAt(0);
	}
}
