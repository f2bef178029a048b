/*
 * Drives the app's screens end to end against the BackendServer set up by AppTestBase: the 万人梦
 * list with paging, pull-to-refresh and failures, the detail screen, sign-up with its QR code, and
 * the user's own sign-ups. Every test starts logged in as the seeded user, moves between screens
 * by clicks and next, and waits with waitFor while background work completes on the main looper.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.sharedream.activity.DcodeListActivity;
import com.dream.sharedream.activity.DcodeListShowActivity;
import com.dream.sharedream.activity.DcodeScanActivity;
import com.dream.sharedream.activity.ShowAgy_WrActivity;
import com.dream.sharedream.activity.ShowAgy_WrmxActivity;
import com.dream.sharedream.activity.ShowMainActivity;
import com.dream.sharedream.activity.ShowMainAgyActivity;
import com.dream.sharedream.entity.AgyShowVO;
import com.dream.sharedream.view.MyListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesTest extends AppTestBase {

	@Before
	public void user() {
		loggedIn();
	}

	/** The home tile 万人梦 (type "3") opens the list; waits for its first rows. */
	private static ShowAgy_WrActivity list() {
		ShowMainAgyActivity home = Robolectric.buildActivity(ShowMainAgyActivity.class).setup().get();
		click(home, R.id.agy_wrm);
		ShowAgy_WrActivity list = next(home, ShowAgy_WrActivity.class);
		// getCount includes header and footer views, so this waits for real rows to arrive.
		waitFor(() -> lv(list).getCount() > 2);
		return list;
	}

	private static ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	private static int rows(ListView lv) {
		// Header and footer wrap the app's adapter; the wrapped count is data rows only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String dialog() {
		// Message of the last AlertDialog shown; tests reset it before expecting a new one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static ShowAgy_WrmxActivity detail() {
		ShowAgy_WrActivity list = list();
		// Child 0 is the pull header, so child and position 1 are the first activity.
		lv(list).performItemClick(lv(list).getChildAt(1), 1, 1);
		return next(list, ShowAgy_WrmxActivity.class);
	}

	private static DcodeScanActivity signUp() {
		ShowAgy_WrmxActivity detail = detail();
		click(detail, R.id.wrmx_bm);
		DcodeScanActivity scan = next(detail, DcodeScanActivity.class);
		// The sign-up request is over once a dialog appears, whether it succeeded or failed.
		click(scan, R.id.dcode_subdcode);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return scan;
	}

	/** The QR code's text, read as shown on the white screen. */
	private static String qr(Activity a) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.dcode_bitmap)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			// Transparent pixels become white so the reader sees dark modules on a light ground.
			px[i] = px[i] == 0 ? 0xffffffff : px[i];
		}
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	private static void touch(View v, int action, int y) {
		// x is fixed at 10; only y matters to the pull handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void listPagesReloadsAndOpensDetail() throws Exception {
		ShowAgy_WrActivity list = list();
		ListView lv = lv(list);
		assertEquals("万人梦", text(list, R.id.title_text));
		View row = lv.getChildAt(1);
		assertEquals("春风助学", text(row, R.id.wr_titletext));
		assertEquals("2030-04-01", text(row, R.id.wr_starttime));
		assertEquals("北京市朝阳区文化馆", text(row, R.id.wr_address));
		waitFor(() -> ((ImageView) lv.getChildAt(1).findViewById(R.id.wr_wrimglist)).getDrawable() instanceof RoundedDrawable);
		// The first page holds three activities.
		assertEquals(3, rows(lv));

		// Showing the last view makes the list ask for the next page, which adds one row here.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> rows(lv) == 4);
		// Position 4 is the fourth activity, after the header at 0.
		assertEquals("星空夏令营", text(lv.getAdapter().getView(4, null, lv), R.id.wr_titletext));
		scrollToEndUntil(lv, () -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// With no more pages the loading footer is removed.
		assertEquals(0, lv.getFooterViewsCount());

		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		// Down at 10, then 20 enters pull; at 600 the drag is (600 - 10) / 3 = 196 px, past the
		// header height, so the tip switches to release.
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		touch(lv, MotionEvent.ACTION_MOVE, 20);
		touch(lv, MotionEvent.ACTION_MOVE, 600);
		assertEquals("松开刷新", text(lv, R.id.head_tipsTextView));
		// Lifting starts the reload, which must reach the server while the test leaves the main
		// looper alone.
		sentOffMain(() -> touch(lv, MotionEvent.ACTION_UP, 600), "actService.getAvailableActsByType");
		// A refresh replaces the rows with the first page again, so the count returns to 3.
		waitFor(() -> rows(lv) == 3 && text(lv, R.id.head_lastUpdatedTextView).startsWith("最近更新"));

		lv.performItemClick(lv.getChildAt(2), 2, 2);
		ShowAgy_WrmxActivity detail = next(list, ShowAgy_WrmxActivity.class);
		assertEquals("梦想课堂", text(detail, R.id.wrmx_titletext));
	}

	@Test
	public void refreshWithoutRowsEndsRefreshing() throws Exception {
		ShowAgy_WrActivity list = list();
		// Answers now carry status 500, so the reload yields no rows.
		answerError();
		pull((MyListView) lv(list));
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// The header has returned to its resting state.
		assertEquals("下拉刷新", text(list, R.id.head_tipsTextView));
	}

	@Test
	public void failedRefreshKeepsRowsToOpen() {
		ShowAgy_WrActivity list = list();
		ListView lv = lv(list);
		// With the server gone the request fails, and the rows loaded before remain.
		server.stop();
		pull((MyListView) lv);
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The row's activity travels to the detail screen as the Serializable extra wrshow.
		assertEquals("春风助学", ((AgyShowVO) shadowOf(list).getNextStartedActivity().getSerializableExtra("wrshow"))
				.getResult().getActName());
	}

	@Test
	public void tapOnLoadingFooterOpensNothing() {
		ShowAgy_WrActivity list = list();
		tapLoadingRow(lv(list));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void detailShowsActivityAndOpensSignUp() {
		ShowAgy_WrmxActivity detail = detail();
		assertEquals("春风助学", text(detail, R.id.wrmx_titletext));
		assertEquals("2030-04-01", text(detail, R.id.wrmx_starttime));
		assertEquals("2030-04-01", text(detail, R.id.wrmx_endtime));
		assertEquals("北京市朝阳区文化馆", text(detail, R.id.wrmx_address));
		assertEquals("为山区孩子募集书本", text(detail, R.id.wrmx_brief));
		assertTrue(detail.findViewById(R.id.bmapView).isShown());
		waitFor(() -> ((ImageView) detail.findViewById(R.id.wrmx_wrimglist)).getDrawable() instanceof RoundedDrawable);
		click(detail, R.id.wrmx_bm);
		DcodeScanActivity scan = next(detail, DcodeScanActivity.class);
		// The sign-up screen receives the same activity, id 1.
		assertEquals(1, ((AgyShowVO) scan.getIntent().getSerializableExtra("wrshow")).getResult().getActId());
	}

	@Test
	public void signUpShowsQrCodeAndOnlyOnce() throws Exception {
		DcodeScanActivity scan = signUp();
		assertEquals("活动描述：为山区孩子募集书本", text(scan, R.id.dcode_textshow));
		assertEquals("1+1", qr(scan));
		assertEquals("报名成功", dialog());
		// Reset so the next wait sees only a new dialog.
		ShadowAlertDialog.reset();
		click(scan, R.id.dcode_subdcode);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("报名失败,你已经报过名了", dialog());
		// With the server stopped, the third try shows the plain failure message.
		server.stop();
		ShadowAlertDialog.reset();
		click(scan, R.id.dcode_subdcode);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("报名失败", dialog());
	}

	@Test
	public void myActivitiesShowSignUpsAndTheirQrCode() throws Exception {
		signUp();
		ShowMainActivity main = Robolectric.buildActivity(ShowMainActivity.class).setup().get();
		click(main, R.id.right_btn);
		// The right button opens a popup held in ShowMainActivity's static field; its pop_wdhd
		// item opens the user's sign-ups.
		ShowMainActivity.popupwindow.getContentView().findViewById(R.id.pop_wdhd).performClick();
		DcodeListActivity mine = next(main, DcodeListActivity.class);
		ListView lv = lv(mine);
		// The header plus the one sign-up made above.
		waitFor(() -> lv.getCount() == 2);
		View row = lv.getChildAt(1);
		assertEquals("春风助学", text(row, R.id.dcode_titletext));
		assertEquals("2030-04-01", text(row, R.id.dcode_starttime));
		// The refresh must reach the server while the main looper is held still.
		sentOffMain(() -> pull((MyListView) lv), "qrCodeService.getQrByUserId");
		waitFor(() -> text(lv, R.id.head_lastUpdatedTextView).startsWith("最近更新"));
		assertEquals(2, lv.getCount());
		// A refresh that finds the sign-up does not show the empty message.
		assertNotEquals("没有数据", ShadowToast.getTextOfLatestToast());
		row = lv.getChildAt(1);
		row.findViewById(R.id.dcode_ewm).performClick();
		DcodeListShowActivity show = next(mine, DcodeListShowActivity.class);
		assertEquals("1+1", qr(show));
		click(show, R.id.decode_canselbtn);
		assertTrue(show.isFinishing());
	}

	@Test
	public void myActivitiesWithoutSignUpsSayNoData() throws Exception {
		DcodeListActivity mine = Robolectric.buildActivity(DcodeListActivity.class).setup().get();
		// A user with no sign-ups gets 没有数据了 on the first load, while a failed refresh shows 没有数据.
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		answerError();
		pull((MyListView) lv(mine));
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
	}
}
