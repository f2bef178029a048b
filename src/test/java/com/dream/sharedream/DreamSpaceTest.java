/*
 * Exercises the dream space list opened from the main screen's third tab: its rows and call
 * buttons, pulled refreshes with normal and error answers, and the region chooser. The chooser's
 * result code decides whether the list's title, the saved region and the rows change. The region
 * is kept in shared preferences under areaid and areaname, which is also how
 * regionWithoutTeamsShowsNoData presets one. The row and text helpers come from DonationTest, so
 * positions skip the list's header.
 */
package com.dream.sharedream;

import static com.dream.sharedream.DonationTest.row;
import static com.dream.sharedream.DonationTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dream.sharedream.activity.Area_ListActivity;
import com.dream.sharedream.activity.ShowMainActivity;
import com.dream.sharedream.activity.ShowZmkj_ListShowActivity;
import com.dream.sharedream.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The dream space, reached from the main screen's third tab, and its region chooser. */
public class DreamSpaceTest extends AppTestBase {

	/** Opens the dream space with taps, as the user does. */
	private static ShowZmkj_ListShowActivity openSpace() {
		loggedIn();
		ShowMainActivity main = Robolectric.buildActivity(ShowMainActivity.class).setup().get();
		GridView tabs = (GridView) main.findViewById(R.id.Navigation_Buttom_Bar);
		// Tab index 2 is the third tab. The view given to the click comes from the bar's adapter
		// for that position.
		tabs.performItemClick(tabs.getAdapter().getView(2, null, tabs), 2, 2);
		// The tab's screen is embedded, so it is read from the main screen's LocalActivityManager
		// after the click.
		Activity space = main.getLocalActivityManager().getCurrentActivity();
		click(space, R.id.zmkj_main);
		return next(space, ShowZmkj_ListShowActivity.class);
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
	}

	@Test
	public void dreamSpace() throws Exception {
		ShowZmkj_ListShowActivity list = openSpace();
		assertEquals("公益助梦", title(list));
		MyListView rows = (MyListView) list.findViewById(R.id.listView);
		// The adapter count includes the header, so 5 means four teams.
		waitFor(() -> rows.getAdapter().getCount() == 5);
		assertEquals("京华助梦团", text(row(rows, 0), R.id.teamName));
		assertEquals("音乐梦想", text(row(rows, 2), R.id.projectName));
		assertEquals("为留守儿童送午餐", text(row(rows, 3), R.id.brief));

		// The old adapter is kept so the wait can detect the new one installed by the refresh. The
		// count stays 5 because the same rows came back.
		ListAdapter before = rows.getAdapter();
		sentOffMain(() -> pull(rows), "dreamSquareService.getDsByRegionId");
		waitFor(() -> rows.getAdapter() != before);
		assertEquals(5, rows.getAdapter().getCount());

		// Both buttons must start ACTION_CALL with the same number.
		for (int button : new int[] { R.id.zmkj_yycg, R.id.zmkj_jrwm }) {
			click(list, button);
			Intent call = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:13800000000", call.getDataString());
		}
	}

	@Test
	public void refreshWithErrorStatusSaysNoData() throws Exception {
		ShowZmkj_ListShowActivity list = openSpace();
		MyListView rows = (MyListView) list.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 5);
		answerError();
		pull(rows);
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		// A failed refresh keeps the rows already shown, so the count is still 5.
		assertEquals(5, rows.getAdapter().getCount());
	}

	@Test
	public void regionChooser() {
		ShowZmkj_ListShowActivity list = openSpace();
		MyListView rows = (MyListView) list.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 5);
		click(list, R.id.right_btn);
		// The request is peeked rather than taken, so its intent stays available to hand back with
		// the result.
		ShadowActivity.IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
		Area_ListActivity areas = next(list, Area_ListActivity.class);
		MyListView regions = (MyListView) areas.findViewById(R.id.listView);
		waitFor(() -> regions.getAdapter().getCount() == 5);
		assertEquals("全国", text(row(regions, 0), R.id.areaname));
		// The first region carries id -1, ahead of the real regions.
		assertEquals("-1", text(row(regions, 0), R.id.areaid));
		assertEquals("北京", text(row(regions, 1), R.id.areaname));

		// Position 2 is the adapter position counting the one header; 1 is the data index of the
		// second region.
		regions.performItemClick(row(regions, 1), 2, 1);
		// Choosing a region ends the chooser with result code 10, while backing out gives 20; the
		// list acts only on 10.
		assertEquals(10, shadowOf(areas).getResultCode());
		// The chooser's result is fed back to the list by hand, together with the intent that
		// started it.
		shadowOf(list).receiveResult(request.intent, 10, shadowOf(areas).getResultIntent());
		assertEquals("北京", title(list));
		assertEquals("1", prefs().getString("areaid", null));
		assertEquals("北京", prefs().getString("areaname", null));
		// The list reloads for region 1, and the count of 3 means two teams plus the header.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("胡同少年队", text(row(rows, 1), R.id.teamName));

		// back: result 20 changes nothing
		click(list, R.id.right_btn);
		request = shadowOf(list).peekNextStartedActivityForResult();
		areas = next(list, Area_ListActivity.class);
		click(areas, R.id.left_btn);
		assertEquals(20, shadowOf(areas).getResultCode());
		shadowOf(list).receiveResult(request.intent, 20, shadowOf(areas).getResultIntent());
		assertEquals("北京", title(list));
		assertEquals("1", prefs().getString("areaid", null));
	}

	@Test
	public void regionWithoutTeamsShowsNoData() {
		// The region is preset before opening, so the list loads region 9 at once and the title
		// shows the saved name without a visit to the chooser.
		prefs().edit().putString("areaid", "9").putString("areaname", "深圳").commit();
		ShowZmkj_ListShowActivity list = openSpace();
		assertEquals("深圳", title(list));
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// With no teams the adapter holds only the header, so its count is 1.
		assertEquals(1, ((MyListView) list.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
