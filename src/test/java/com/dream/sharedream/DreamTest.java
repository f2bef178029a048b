/*
 * Covers the dream feature: the four-tab dream list opened from the main screen's second tab;
 * liking, calling and commenting on rows; paging on scroll; posting a dream with a picture; and
 * writing comments. The list lives in ShowMainSmxActivity, which is embedded in the main screen,
 * so helpers reach it through LocalActivityManager ids. Rows are read from the adapter wrapped by
 * HeaderViewListAdapter, so header views never count. Some tests stop the server partway to check
 * failure paths: a like leaves its count unchanged, a pull reports no more data, and posts or
 * comments open nothing.
 */
package com.dream.sharedream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.dream.sharedream.activity.*;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.ResultInfo;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class DreamTest extends AppTestBase {

	@Test
	public void dreamTabs() throws Exception {
		loggedIn();
		ShowMainActivity main = dreamsTab();
		TabHost host = (TabHost) smx(main).findViewById(R.id.tabhost);
		ListView list = list(host);
		// rows counts only the wrapped adapter, so 3 is three dreams.
		assertEquals(3, rows(list));
		View row = row(list, 0);
		assertEquals("追梦人", text(row, R.id.smx_nickName));
		assertEquals("想去海边看一次日出", text(row, R.id.smxlist_brif));
		assertEquals(30, ((ProgressBar) row.findViewById(R.id.smx_progress)).getProgress());
		assertEquals("0", text(row, R.id.smx_upNum));
		assertEquals("0", text(row, R.id.smx_commNum));
		// Selecting the last position scrolls to the end and makes the list fetch another page.
		// The wait shows a fourth dream arriving.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rows(list) == 4);
		assertEquals("想带奶奶去一次北京", text(row(list, 3), R.id.smxlist_brif));
		// The pull is made only once the first position is visible again.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		sentOffMain(() -> pull((MyListView) list), "dreamService.getDreamsByDate");
		// A refresh drops the paged-in row and returns to the first page of three.
		waitFor(() -> rows(list) == 3);

		row(list, 1).findViewById(R.id.smx_upNumimg).performClick();
		// The like count updates asynchronously, hence the wait. The repeated tap that follows is
		// checked later, when the count still reads 1.
		waitFor(() -> "1".equals(text(row(list, 1), R.id.smx_upNum)));
		row(list, 1).findViewById(R.id.smx_upNumimg).performClick();
		// Helping places an ACTION_CALL. Once the phone entry is removed from preferences, the
		// same button only shows a toast.
		row(list, 1).findViewById(R.id.smx_wtzm).performClick();
		Intent call = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000000", call.getDataString());
		prefs().edit().remove("phone").commit();
		row(list, 1).findViewById(R.id.smx_wtzm).performClick();
		assertEquals("亲爱的用户，您需要在用户设置里面填写真实姓名后才可以助梦", ShadowToast.getTextOfLatestToast());
		// The comment screen gets flag 1 and the dream's resourceid, which is 2 for the second
		// row.
		row(list, 1).findViewById(R.id.smx_commNumline).performClick();
		Intent comment = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(1, comment.getIntExtra("flag", 0));
		assertEquals(2, comment.getIntExtra("resourceid", 0));

		// 最热: the liked dream first; 我的助梦: only it, liked once; 我的梦想: the user's own
		host.getTabWidget().getChildAt(1).performClick();
		assertEquals("想给村里的学校添一架钢琴", text(row(list(host), 0), R.id.smxlist_brif));
		host.getTabWidget().getChildAt(2).performClick();
		ListView helped = list(host);
		assertEquals(1, rows(helped));
		assertEquals("1", text(row(helped, 0), R.id.smx_upNum));
		// The selected tab's title takes the zbjcolor color, while an unselected tab's title stays
		// opaque black, 0xff000000.
		assertEquals(main.getResources().getColor(R.color.zbjcolor), title(host, 2).getCurrentTextColor());
		assertEquals(0xff000000, title(host, 0).getCurrentTextColor());
		host.getTabWidget().getChildAt(3).performClick();
		ListView mine = list(host);
		assertEquals(3, rows(mine));
		// After switching tabs, the first tab's list still shows the like made earlier.
		assertEquals("1", text(row(list, 1), R.id.smx_upNum));

		// From here on, the server is down, so the next like and the pull both fail.
		server.stop();
		// The condition is captured before the tap, so the wait can end once the failed like has
		// been handled.
		BooleanSupplier answered = changed(mine);
		row(mine, 0).findViewById(R.id.smx_upNumimg).performClick();
		waitFor(answered);
		// A like that cannot reach the server leaves the count at 0.
		assertEquals("0", text(row(mine, 0), R.id.smx_upNum));
		pull((MyListView) mine);
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed pull, the header returns to its idle tip.
		assertEquals("下拉刷新", text(mine, R.id.head_tipsTextView));
	}

	@Test
	public void topPageOpensTheDreamTabs() {
		ShowMainTopSmxActivity top = Robolectric.buildActivity(ShowMainTopSmxActivity.class).setup().get();
		View page = top.findViewById(R.id.zmkj_main);
		// getCreatedFromResId reports which drawable resource the page's background came from.
		assertEquals(R.drawable.icon_smxpage, shadowOf(page.getBackground()).getCreatedFromResId());
		page.performClick();
		ActivityController<ShowMainSmxActivity> smx = Robolectric
				.buildActivity(ShowMainSmxActivity.class, shadowOf(top).getNextStartedActivity()).setup();
		TabHost host = (TabHost) smx.get().findViewById(R.id.tabhost);
		assertEquals(4, host.getTabWidget().getTabCount());
		assertEquals(3, rows(list(host)));
		// The tab tagged tabzx is a SmxListActivity. Destroying the host must destroy this
		// embedded tab too.
		Activity tab = smx.get().getLocalActivityManager().getActivity("tabzx");
		assertTrue(tab instanceof SmxListActivity);
		smx.pause().stop().destroy();
		assertTrue(tab.isDestroyed());
	}

	/** In the native graphics mode the start command draws with, so the picture is really decoded. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void postDream() throws Exception {
		loggedIn();
		// The chosen picture is copied to /sdcard/temp.jpg, so the folder must exist first.
		new File("/sdcard").mkdirs();
		ShowMainActivity main = dreamsTab();
		click(main, R.id.left_btn);
		PhotoImgCheckActivity pick = next(main, PhotoImgCheckActivity.class);
		click(pick, R.id.user_gallery);
		Intent ask = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, ask.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] jpeg = jpeg();
		// Opening the picked URI through the shadow content resolver returns these JPEG bytes.
		shadowOf(pick.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
		shadowOf(pick).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
		// The picture must be copied unchanged, and the preview below must decode it to a bitmap
		// 40 pixels wide.
		assertArrayEquals(jpeg, Files.readAllBytes(new File("/sdcard/temp.jpg").toPath()));
		assertEquals(40, ((BitmapDrawable) ((ImageView) pick.findViewById(R.id.user_image)).getDrawable()).getBitmap().getWidth());
		click(pick, R.id.user_upload);
		PhotoCommentActivity post = next(pick, PhotoCommentActivity.class);
		// Uploading hands the comment screen the server URL of the stored picture under the extra
		// "url".
		assertEquals("http://203.0.113.10:8080/dream/UPLOAD_PIC/1.jpg", post.getIntent().getStringExtra("url"));
		assertNotNull(((ImageView) post.findViewById(R.id.photocmment_image)).getDrawable());
		((EditText) post.findViewById(R.id.photocmment_edt)).setText("想种一片树林");
		click(post, R.id.photocmment_upload);
		// Posting returns to the main screen, where the new dream is first in the list.
		ShowMainActivity back = next(post, ShowMainActivity.class);
		ListView list = list((TabHost) smx(back).findViewById(R.id.tabhost));
		assertEquals("想种一片树林", text(row(list, 0), R.id.smxlist_brif));
	}

	@Test
	public void dreamNotPostedWhenTheServerFails() {
		loggedIn();
		PhotoCommentActivity post = Robolectric.buildActivity(PhotoCommentActivity.class).setup().get();
		server.stop();
		click(post, R.id.photocmment_upload);
		// After the failed send, the progress dialog is dismissed and no screen is opened.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(post).getNextStartedActivity());
	}

	@Test
	public void pictureFromCameraOrNone() throws Exception {
		new File("/sdcard").mkdirs();
		// A MediaScanner provider is registered under MediaStore.AUTHORITY, so media store calls
		// on the camera path reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		PhotoImgCheckActivity pick = Robolectric.buildActivity(PhotoImgCheckActivity.class).setup().get();
		// Uploading with no picture chosen only shows a toast.
		click(pick, R.id.user_upload);
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		click(pick, R.id.user_camera);
		Intent ask = shadowOf(pick).getNextStartedActivity();
		// The camera result carries no data intent, so the picture must already sit at
		// /sdcard/temp.jpg. Even these non-image bytes must leave a drawable set.
		Files.write(new File("/sdcard/temp.jpg").toPath(), "a photo".getBytes());
		shadowOf(pick).receiveResult(ask, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) pick.findViewById(R.id.user_image)).getDrawable());
	}

	@Test
	public void comments() throws Exception {
		loggedIn();
		// Six comments are added through HttpUtil, each answered with status 200, so the list has
		// more than one page.
		for (int i = 1; i <= 6; i++) {
			RequestMsgVO add = new RequestMsgVO();
			add.setBeanName("commentService");
			add.setMethod("addComment");
			add.setParams(Arrays.<Object> asList("第" + i + "条", "1", "1", "1"));
			assertEquals(200, HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", add, ResultInfo.class).getStatus());
		}
		ShowMainActivity main = dreamsTab();
		row(list((TabHost) smx(main).findViewById(R.id.tabhost)), 0).findViewById(R.id.smx_commNumline).performClick();
		CommentActivity comments = next(main, CommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.listView);
		// The first page holds five comments, newest first; scrolling to the end brings in the
		// sixth.
		waitFor(() -> rows(list) == 5);
		assertEquals("第6条", text(row(list, 0), R.id.comment_text));
		assertEquals("demo", text(row(list, 0), R.id.comment_user));
		list.setSelection(list.getCount() - 1);
		waitFor(() -> rows(list) == 6);
		assertEquals("第1条", text(row(list, 5), R.id.comment_text));
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// Refreshing returns to the first page of five.
		sentOffMain(() -> pull((MyListView) list), "commentService.getCommByResId");
		waitFor(() -> rows(list) == 5);

		click(comments, R.id.right_btn);
		Intent ask = shadowOf(comments).getNextStartedActivity();
		// The write screen is built from the started intent, so it gets the same extras.
		CommentShowActivity show = Robolectric.buildActivity(CommentShowActivity.class, ask).setup().get();
		((EditText) show.findViewById(R.id.comment_edt)).setText("加油！");
		click(show, R.id.comment_pl);
		waitFor(show::isFinishing);
		// A sent comment finishes with result 10, which makes the list reload with it on top.
		// Cancelling gives 20 instead.
		assertEquals(10, shadowOf(show).getResultCode());
		shadowOf(comments).receiveResult(ask, 10, shadowOf(show).getResultIntent());
		waitFor(() -> "加油！".equals(text(row(list, 0), R.id.comment_text)));
	}

	@Test
	public void commentFailsOrIsCancelled() {
		loggedIn();
		Intent ask = new Intent().putExtra("flag", 1).putExtra("resourceid", 2);
		CommentShowActivity show = Robolectric.buildActivity(CommentShowActivity.class, ask).setup().get();
		server.stop();
		click(show, R.id.comment_pl);
		// With the server stopped, sending fails with a toast.
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		click(show, R.id.comment_cansel);
		assertEquals(20, shadowOf(show).getResultCode());
	}

	private static ShowMainActivity dreamsTab() {
		ShowMainActivity main = Robolectric.buildActivity(ShowMainActivity.class).setup().get();
		GridView bar = (GridView) main.findViewById(R.id.Navigation_Buttom_Bar);
		// Unlike the other helpers, this clicks the bar's existing child at index 1, the second
		// tab.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		return main;
	}

	private static ShowMainSmxActivity smx(ShowMainActivity main) {
		// The dream screen is embedded under the id subActivity.
		return (ShowMainSmxActivity) main.getLocalActivityManager().getActivity("subActivity");
	}

	/** The current tab's list, once its first page is in. */
	private static ListView list(TabHost host) {
		ListView list = (ListView) host.getCurrentView().findViewById(R.id.listView);
		waitFor(() -> rows(list) > 0);
		return list;
	}

	private static TextView title(TabHost host, int tab) {
		return (TextView) host.getTabWidget().getChildAt(tab).findViewById(android.R.id.title);
	}

	private static int rows(ListView list) {
		// Header views are left out by reading the wrapped adapter, and a list with no adapter yet
		// counts as 0 rows.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView list, int row) {
		// Positions here are data indexes in the wrapped adapter, unlike DonationTest.row, which
		// adds the header count.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(row, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
