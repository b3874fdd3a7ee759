/*
 * Checks the state right after start: the push click handler and the download manager exist, and
 * the home tab shows with red text and its pressed icon. It then checks that each tab tap
 * recolours the bar and swaps in that tab's fragment, including after the activity is recreated.
 * print walks the visible view tree and writes one indented line per view, with the text of each
 * TextView.
 */
package com.selvozo.topmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvozo.topmobile.activity.MyappLication;
import com.umeng.message.PushAgent;

import org.junit.Test;

/** README's start command runs startsOnHomeTabWithServiceAndPush, which prints what the screen shows. */
public class StartTest extends AppTest {
	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree, so only what the user
		// sees is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void startsOnHomeTabWithServiceAndPush() throws Exception {
		start();
		System.out.println(activity.getClass().getName() + " shows:");
		print(activity.findViewById(android.R.id.content), "  ");
		assertNotNull(PushAgent.getInstance(app).getNotificationClickHandler());
		assertNotNull(MyappLication.Manager());
		assertTrue(shown() instanceof TextView);
		assertEquals(RED, color(R.id.hometext));
		assertEquals(R.drawable.home_button_pause,
				shadowOf(((ImageView) activity.findViewById(R.id.home_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void eachTabShowsItsFragmentAndTurnsRed() throws Exception {
		start();
		int[][] tabs = { { R.id.youtubelayout, R.id.youtubetext }, { R.id.downlayout, R.id.downtext },
				{ R.id.personlayout, R.id.persontext }, { R.id.homelayout, R.id.hometext } };
		for (int[] tab : tabs) {
			tap(tab[0]);
			for (int[] other : tabs) {
				// Each pass checks all four labels, so exactly one is red and the other three keep
				// the unselected colour.
				assertEquals(other == tab ? RED : 0xFF666666, color(other[1]));
			}
		}
		tap(R.id.youtubelayout);
		assertNotNull(shown().findViewById(R.id.webview));
		tap(R.id.downlayout);
		assertTrue(shown() instanceof ListView);
		tap(R.id.personlayout);
		assertNotNull(shown().findViewById(R.id.language));
		tap(R.id.homelayout);
		assertTrue(shown() instanceof TextView);

		// A recreated activity, as on rotation, switches its own tab fragments.
		controller.recreate();
		// controller.get returns the new instance; the old reference still points at the destroyed
		// activity.
		activity = controller.get();
		idle();
		assertTrue(shown() instanceof TextView);
		tap(R.id.youtubelayout);
		assertNotNull(shown().findViewById(R.id.webview));
	}
}
