/*
 * Checks the launch screen. On a first start it shows three guide pages with dots and moves on to
 * login, recording isinit in the preferences. Later starts show a single splash page with the dots
 * hidden. With a saved login and isinit already set, it goes to the main screen instead.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.activity.LoginActivity;
import com.dream.sharedream.activity.MainStartActivity;
import com.dream.sharedream.activity.ShowMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	private static MainStartActivity start() {
		return Robolectric.buildActivity(MainStartActivity.class).setup().get();
	}

	/**
	 * Returns the resource id that the first page's drawable was created from, as recorded by its
	 * shadow.
	 */
	private static int page(MainStartActivity start) {
		ViewPager pager = (ViewPager) start.findViewById(R.id.vp);
		return shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsGuidePagesThenLoginAndLaterStartsTheSplash() {
		MainStartActivity start = start();
		ViewPager pager = (ViewPager) start.findViewById(R.id.vp);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.start1, page(start));
		assertEquals(View.VISIBLE, start.findViewById(R.id.v_dot2).getVisibility());
		pager.setCurrentItem(2);
		// Selecting the third page gives the third dot the focused background.
		assertEquals(R.drawable.dot_focused,
				shadowOf(start.findViewById(R.id.v_dot2).getBackground()).getCreatedFromResId());
		next(start, LoginActivity.class);
		assertTrue(prefs().getBoolean("isinit", false));

		MainStartActivity later = start();
		assertEquals(1, ((ViewPager) later.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(R.drawable.start, page(later));
		assertEquals(View.GONE, later.findViewById(R.id.v_dot1).getVisibility());
		next(later, LoginActivity.class);
	}

	@Test
	public void savedLoginGoesToTheMainScreen() {
		loggedIn();
		// Set by hand so that the start skips the guide pages.
		prefs().edit().putBoolean("isinit", true).commit();
		ShowMainActivity main = next(start(), ShowMainActivity.class);
		assertEquals("爱公益", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
	}
}
