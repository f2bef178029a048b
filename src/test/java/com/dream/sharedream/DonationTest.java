/*
 * Drives the donation screens through Robolectric. A shortcut on the home tab's grid opens each
 * screen. List rows are rendered straight from the adapter, and pulled refreshes are checked
 * against normal replies and against error replies set up before the pull. row and text are
 * package-visible, so DreamSpaceTest reuses them. Each test builds its own activities.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.sharedream.activity.ShowAgy_GyzmActivity;
import com.dream.sharedream.activity.ShowAgy_GyzmmxActivity;
import com.dream.sharedream.activity.ShowAgy_ZgbyActivity;
import com.dream.sharedream.activity.ShowAgy_ZgbyViewActivity;
import com.dream.sharedream.activity.ShowMainActivity;
import com.dream.sharedream.entity.DonateVO;
import com.dream.sharedream.view.MyListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Role models and donations, reached from the home tab's shortcuts. */
public class DonationTest extends AppTestBase {

	/** Taps the home tab's shortcut at position and returns the screen it opens. */
	private static <T extends Activity> T shortcut(int position, Class<T> type) {
		loggedIn();
		ShowMainActivity main = Robolectric.buildActivity(ShowMainActivity.class).setup().get();
		// The home tab is hosted inside the main screen's LocalActivityManager, so the grid is
		// looked up in that embedded current activity rather than in main.
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// The view passed to performItemClick is built by the grid's own adapter for that
		// position, so the listener gets the same kind of view a real tap would give. The position
		// also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return next(home, type);
	}

	/**
	 * The adapter of a MyListView counts its header views, so the header count is added to turn a
	 * data index into an adapter position. With one header, row(list, 0) asks the adapter for
	 * position 1.
	 */
	static View row(MyListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position + list.getHeaderViewsCount(), null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens type, waits for its three rows, pulls it to refresh while every call gets an error status, waits for toast and gives the refresh header's tip. */
	private String refreshedWithError(Class<? extends Activity> type, String toast) throws Exception {
		MyListView list = (MyListView) Robolectric.buildActivity(type).setup().get().findViewById(R.id.listView);
		// The count includes the list's header view, so 4 means three data rows.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Error answers are set up only after the first load is in, so the rows arrive normally
		// and only the refresh fails.
		answerError();
		pull(list);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// The tip TextView lives in the list's header, so it is found by searching the list
		// itself. It must be back at its idle pull label once the failure is handled.
		return text(list, R.id.head_tipsTextView);
	}

	@Test
	public void roleModels() throws Exception {
		ShowAgy_ZgbyViewActivity cover = shortcut(0, ShowAgy_ZgbyViewActivity.class);
		ImageView picture = (ImageView) cover.findViewById(R.id.zgby_bcground);
		// The picture counts as loaded once a RoundedBitmapDisplayer.RoundedDrawable is set on it.
		// Waiting for that class avoids racing the asynchronous image load.
		waitFor(() -> picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

		click(cover, R.id.zgby_main);
		ShowAgy_ZgbyActivity models = next(cover, ShowAgy_ZgbyActivity.class);
		// Opening the list finishes the cover screen, so going back does not return to it.
		assertTrue(cover.isFinishing());
		MyListView list = (MyListView) models.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 4);
		View first = row(list, 0);
		// The title cell joins a name and a date with two spaces.
		assertEquals("李老师  2024-01-10", text(first, R.id.zgby_titletext));
		assertEquals("扎根山村二十年的乡村教师", text(first, R.id.zgby_text));
		assertEquals("陈阿姨  2024-03-01", text(row(list, 2), R.id.zgby_titletext));

		// The old adapter is kept so the wait below can tell that the refresh installed a new
		// adapter. The count staying at 4 shows the same three rows came back.
		ListAdapter before = list.getAdapter();
		sentOffMain(() -> pull(list), "chinaModelService.getModels");
		waitFor(() -> list.getAdapter() != before);
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void roleModelsRefreshWithErrorEndsRefreshing() throws Exception {
		assertEquals("下拉刷新", refreshedWithError(ShowAgy_ZgbyActivity.class, "加载错误"));
	}

	@Test
	public void donations() throws Exception {
		ShowAgy_GyzmActivity drives = shortcut(1, ShowAgy_GyzmActivity.class);
		MyListView list = (MyListView) drives.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter().getCount() == 4);
		ListAdapter before = list.getAdapter();
		sentOffMain(() -> pull(list), "donateService.getDots");
		waitFor(() -> list.getAdapter() != before);
		View second = row(list, 1);
		assertEquals("图书捐赠", text(second, R.id.gyzm_donateName));
		assertEquals("一本书，一个梦想", text(second, R.id.gyzm_brief));
		assertEquals(40, ((ProgressBar) second.findViewById(R.id.gyzm_progress)).getProgress());

		// performItemClick takes the adapter position including headers, while the id argument is
		// the plain data index 1.
		list.performItemClick(second, 1 + list.getHeaderViewsCount(), 1);
		ShowAgy_GyzmmxActivity detail = next(drives, ShowAgy_GyzmmxActivity.class);
		MyListView table = (MyListView) detail.findViewById(R.id.listView);
		// The detail table may have no adapter when the screen opens, hence the null check before
		// counting.
		waitFor(() -> table.getAdapter() != null && table.getAdapter().getCount() == 3);
		assertEquals("[捐赠人, 捐赠物品, 捐赠数量]", cells(row(table, 0)));
		assertEquals("[赵同学, 故事书, 12]", cells(row(table, 1)));

		click(detail, R.id.gyzm_gxax);
		// The contact button starts an ACTION_CALL intent directly, which the shadow records
		// instead of launching.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000000", call.getDataString());
	}

	@Test
	public void donationsRefreshWithErrorSayNoData() throws Exception {
		assertEquals("下拉刷新", refreshedWithError(ShowAgy_GyzmActivity.class, "没有数据"));
	}

	@Test
	public void donationsRefreshedAfterAFailedLoadOpenTheTappedOne() throws Exception {
		answerError();
		ShowAgy_GyzmActivity drives = Robolectric.buildActivity(ShowAgy_GyzmActivity.class).setup().get();
		// This toast is the one shown when the first load fails, not the refresh-error toast
		// checked in donationsRefreshWithErrorSayNoData.
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// The http.proxyPort property is pointed at the test server's port before the pull, and
		// the following refresh must then bring the rows in.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		MyListView list = (MyListView) drives.findViewById(R.id.listView);
		pull(list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 1);
		// The tapped row's DonateVO travels to the detail screen under the extra "show", so its
		// name tells which drive was opened.
		assertEquals("图书捐赠", ((DonateVO) shadowOf(drives).getNextStartedActivity().getSerializableExtra("show"))
				.getDonateName());
	}

	/**
	 * Joins the text of a row's TextView children into a bracketed list; cells a, b, c give "[a,
	 * b, c]". A row with no children gives just "]", since the opening bracket is added only with
	 * the first cell.
	 */
	private static String cells(View row) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			s.append(i == 0 ? "[" : ", ").append(((TextView) ((ViewGroup) row).getChildAt(i)).getText());
		}
		return s.append("]").toString();
	}
}
