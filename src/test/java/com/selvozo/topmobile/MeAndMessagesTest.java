/*
 * Covers the me tab's language choice, push-notification clicks, the back key and the handler
 * messages that switch to the YouTube tab. The language is checked by running the application's
 * onCreate again and reading a string resource. A push click is simulated by setting the
 * running-task list on the shadow ActivityManager and then passing a message that carries a video
 * id to the notification click handler. The expected outcome depends on whether MainActivity is
 * among those tasks and whether it is running.
 */
package com.selvozo.topmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.selvozo.topmobile.activity.MainActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class MeAndMessagesTest extends AppTest {
	private String loaded() {
		return shadowOf(MainActivity.youtufragment.getView()).getLastLoadedUrl();
	}

	private void assertYoutubeShown() {
		assertNotNull(shown().findViewById(R.id.webview));
		assertEquals(RED, color(R.id.youtubetext));
	}

	@Test
	public void chosenLanguageIsSavedAndAppliedAtTheNextStart() throws Exception {
		start();
		tap(R.id.personlayout);
		tap(R.id.chinese);
		assertEquals("2", app.getSharedPreferences("langch", 0).getString("locale", null));
		app.onCreate();
		// onCreate runs again as it would at the next start, and the saved "2" brings the Chinese
		// string back.
		assertEquals("首页", app.getString(R.string.home));
		tap(R.id.english);
		assertEquals("1", app.getSharedPreferences("langch", 0).getString("locale", null));
		app.onCreate();
		assertEquals("Home", app.getString(R.string.home));
	}

	private void click(String videoId, ComponentName... tasks) {
		// Each component becomes the top activity of one running task, in the given order.
		ActivityManager.RunningTaskInfo[] infos = new ActivityManager.RunningTaskInfo[tasks.length];
		for (int i = 0; i < tasks.length; i++) {
			infos[i] = new ActivityManager.RunningTaskInfo();
			infos[i].topActivity = tasks[i];
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(infos));
		UMessage msg = new UMessage();
		msg.custom = videoId;
		// The video id travels in the message's custom field.
		PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
		idle();
	}

	@Test
	public void pushClickOpensTheVideoInTheYoutubeTab() throws Exception {
		start();
		ComponentName main = new ComponentName(app, MainActivity.class);
		click("abc", main);
		assertYoutubeShown();
		assertEquals("https://www.youtube.com/watch?v=abc", loaded());

		tap(R.id.homelayout);
		// With the activity stopped and another app's task listed first, the click brings
		// MainActivity to the front with single-top and new-task flags. Restarting it then shows
		// the new video.
		controller.pause().stop();
		click("def", new ComponentName("com.other", "com.other.Home"), main);
		Intent front = shadowOf(app).getNextStartedActivity();
		assertEquals(main, front.getComponent());
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, front.getFlags());
		controller.restart().resume();
		idle();
		assertYoutubeShown();
		assertEquals("https://www.youtube.com/watch?v=def", loaded());

		// With no running tasks at all, the click starts the app through a main-action intent
		// instead.
		click("ghi");
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals(main, launch.getComponent());
	}

	@Test
	public void backKeyWarnsAndSendsThePageBack() throws Exception {
		start();
		tap(R.id.youtubelayout);
		WebView web = MainActivity.youtufragment.getView();
		// With canGoBack true, the key sends the page back once and the exit warning toast still
		// appears.
		shadowOf(web).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Press twice to exit the program", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void messagesOpenTheYoutubeTab() throws Exception {
		start();
		tap(R.id.personlayout);
		// Message 8 switches to the YouTube tab from the me tab. A handler2 message with "seaUrl"
		// does the same from home and also loads that URL.
		MainActivity.handler.sendEmptyMessage(8);
		idle();
		assertYoutubeShown();
		tap(R.id.homelayout);
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		data.putString("seaUrl", "https://m.youtube.com/results?search_query=cats");
		msg.setData(data);
		MainActivity.handler2.sendMessage(msg);
		idle();
		assertYoutubeShown();
		assertEquals("https://m.youtube.com/results?search_query=cats", loaded());
	}
}
