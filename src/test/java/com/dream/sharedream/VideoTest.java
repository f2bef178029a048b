/*
 * Covers the video screens. Sections list three video types with thumbnails that open the player,
 * and more buttons that open a per-type list. That list pages in rows at its end, takes likes,
 * opens comments and refreshes on a pull. The player plays full screen and answers media and D-pad
 * keys. Helpers wait for the server's first answer, and row() maps data indexes past the list's
 * headers.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dream.sharedream.activity.CommentActivity;
import com.dream.sharedream.activity.ShowAgy_XrrsActivity;
import com.dream.sharedream.activity.ShowAgy_XrrsMoreActivity;
import com.dream.sharedream.activity.VideoViewActivity;
import com.dream.sharedream.view.MyListView;
import com.qcloud.player.VideoInfo;
import com.qcloud.player.ui.QCloudVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.function.BooleanSupplier;

/** Videos, reached from the home tab's 戏如人生 shortcut. */
public class VideoTest extends AppTestBase {

	/**
	 * Expected stream urls are this base plus a file name.
	 */
	private static final String VIDEO = "http://203.0.113.10:8080/dream/VIDEO/";

	/** Opens the sections with the intent the home tab's 戏如人生 shortcut sends, and waits for them. */
	private static ShowAgy_XrrsActivity sections() {
		loggedIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAgy_XrrsActivity.class);
		ShowAgy_XrrsActivity xrrs = Robolectric.buildActivity(ShowAgy_XrrsActivity.class, intent).setup().get();
		// Waits until the first section title is filled, which follows the server's answer.
		waitFor(() -> text(xrrs.getWindow().getDecorView(), R.id.xrrs_type1).length() > 0);
		return xrrs;
	}

	/** Opens section 1's more list with a tap and waits for its first page. */
	private static ShowAgy_XrrsMoreActivity more() {
		ShowAgy_XrrsActivity xrrs = sections();
		click(xrrs, R.id.xrrs_type1more);
		ShowAgy_XrrsMoreActivity more = next(xrrs, ShowAgy_XrrsMoreActivity.class);
		// Both conditions are needed: the adapter is set late, and the first page holds three
		// rows.
		waitFor(() -> list(more).getAdapter() != null && rows(list(more)) == 3);
		return more;
	}

	private static MyListView list(Activity more) {
		return (MyListView) more.findViewById(R.id.listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * MyListView wraps its adapter in a HeaderViewListAdapter, so the wrapped count gives the data
	 * rows without the header and footer views.
	 */
	private static int rows(MyListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Adapter positions count header views first, so data index 0 sits at getHeaderViewsCount().
	 */
	private static View row(MyListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * The player is started with a VideoInfo parcelable under key_video_info that holds the stream
	 * url.
	 */
	private static String url(Activity player) {
		VideoInfo info = player.getIntent().getParcelableExtra("key_video_info");
		return info.getStreamUrl();
	}

	@Test
	public void sectionsShowThumbnailsAndOpenVideosAndMore() {
		ShowAgy_XrrsActivity xrrs = sections();
		View screen = xrrs.getWindow().getDecorView();
		assertEquals("助学故事 山里的课堂 一支笔的旅行", text(screen, R.id.xrrs_type1) + " "
				+ text(screen, R.id.xrrs_t11) + " " + text(screen, R.id.xrrs_t12));
		assertEquals("公益人物 乡村教师的一天", text(screen, R.id.xrrs_type2) + " " + text(screen, R.id.xrrs_t21));
		assertEquals("活动回顾 为爱同行回顾", text(screen, R.id.xrrs_type3) + " " + text(screen, R.id.xrrs_t32));

		click(xrrs, R.id.xrrs_videoPic12);
		assertEquals(VIDEO + "2.mp4", url(next(xrrs, VideoViewActivity.class)));

		click(xrrs, R.id.xrrs_type2more);
		// Each more button passes its section number as the vediotype string extra.
		assertEquals("2", next(xrrs, ShowAgy_XrrsMoreActivity.class).getIntent().getStringExtra("vediotype"));
	}

	@Test
	public void sectionsWithErrorStatusSayLoadErrorAndOpenNothing() throws Exception {
		answerError();
		ShowAgy_XrrsActivity xrrs = Robolectric.buildActivity(ShowAgy_XrrsActivity.class).setup().get();
		// With an error status the screen toasts 加载错误 and holds no videos, so neither a picture
		// nor a more button starts anything.
		waitFor(() -> "加载错误".equals(ShadowToast.getTextOfLatestToast()));
		click(xrrs, R.id.xrrs_videoPic11);
		click(xrrs, R.id.xrrs_type1more);
		assertNull(shadowOf(xrrs).getNextStartedActivity());
	}

	@Test
	public void moreOfASectionNotSentOpensNothing() throws Exception {
		// The server sends only two types here, so the third section's more button has nothing to
		// open.
		restartServer(data -> data.getAsJsonArray("videoTypes").remove(2));
		ShowAgy_XrrsActivity xrrs = sections();
		click(xrrs, R.id.xrrs_type3more);
		assertNull(shadowOf(xrrs).getNextStartedActivity());
	}

	@Test
	public void moreListsPagesLikesCommentsAndPlays() {
		ShowAgy_XrrsMoreActivity more = more();
		MyListView list = list(more);
		View first = row(list, 0);
		assertEquals("山里的课堂 0 0", text(first, R.id.movie_text) + " " + text(first, R.id.xrrs_upNum) + " "
				+ text(first, R.id.xrrs_commNum));

		// the end of the list loads the rows after the last one's time, until there are no more
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> rows(list) == 4);
		assertEquals("图书角落成", text(row(list, 3), R.id.movie_text));
		// Keeps scrolling to the end until the server says there is no more, and the list stays at
		// four rows.
		scrollToEndUntil(list, () -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, rows(list));

		// A like raises the count from 0 to 1 and switches the image to the icon_fav_s drawable.
		row(list, 0).findViewById(R.id.xrrs_upNumimg).performClick();
		waitFor(() -> "1".equals(text(row(list, 0), R.id.xrrs_upNum)));
		ImageView like = (ImageView) row(list, 0).findViewById(R.id.xrrs_upNumimg);
		assertEquals(R.drawable.icon_fav_s, shadowOf(like.getDrawable()).getCreatedFromResId());
		// A second tap does not take the like back. The open list and a freshly loaded one both
		// show 1, so the server kept the like.
		like.performClick();
		ShowAgy_XrrsMoreActivity again = Robolectric.buildActivity(ShowAgy_XrrsMoreActivity.class,
				more.getIntent()).setup().get();
		MyListView stored = (MyListView) again.findViewById(R.id.listView);
		waitFor(() -> stored.getAdapter() != null && rows(stored) == 3);
		assertEquals("1 1", text(row(list, 0), R.id.xrrs_upNum) + " " + text(row(stored, 0), R.id.xrrs_upNum));

		// The comment line of the second row opens CommentActivity with flag 0 and resource id 2.
		row(list, 1).findViewById(R.id.xrrs_commNumline).performClick();
		CommentActivity comments = next(more, CommentActivity.class);
		assertEquals(0, comments.getIntent().getIntExtra("flag", -1));
		assertEquals(2, comments.getIntent().getIntExtra("resourceid", -1));

		// Item clicks take the adapter position, so 3 + header count is the fourth row, which
		// plays 4.mp4.
		list.performItemClick(row(list, 3), 3 + list.getHeaderViewsCount(), 3);
		assertEquals(VIDEO + "4.mp4", url(next(more, VideoViewActivity.class)));
	}

	@Test
	public void moreListRefreshesOffTheUiThread() throws Exception {
		ShowAgy_XrrsMoreActivity more = more();
		sentOffMain(() -> pull(list(more)), "videoService.getVideosByType");
		// After the refresh the head text is back to 下拉刷新 and the list again has three rows, not
		// six.
		waitFor(() -> "下拉刷新".equals(text(list(more), R.id.head_tipsTextView)) && rows(list(more)) == 3);
	}

	@Test
	public void moreListRefreshWithoutRowsEndsRefreshing() throws Exception {
		ShowAgy_XrrsMoreActivity more = more();
		answerError();
		pull(list(more));
		waitFor(() -> "没有数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉刷新", text(list(more), R.id.head_tipsTextView));
	}

	@Test
	public void moreListFailedRefreshKeepsVideosToPlay() {
		ShowAgy_XrrsMoreActivity more = more();
		MyListView list = list(more);
		server.stop();
		pull(list);
		waitFor(() -> "下拉刷新".equals(text(list, R.id.head_tipsTextView)));
		// The failed refresh keeps the old rows: position 1, the first row after the single
		// header, still plays 1.mp4.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(VIDEO + "1.mp4", url(next(more, VideoViewActivity.class)));
	}

	@Test
	public void moreListTapOnLoadingRowOpensNothing() {
		ShowAgy_XrrsMoreActivity more = more();
		tapLoadingRow(list(more));
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void failedLikeLeavesTheRowUnliked() {
		MyListView list = list(more());
		BooleanSupplier answered = changed(list);
		server.stop();
		row(list, 0).findViewById(R.id.xrrs_upNumimg).performClick();
		waitFor(answered);
		assertEquals("0", text(row(list, 0), R.id.xrrs_upNum));
	}

	@Test
	public void playerPlaysTheUrlFullScreenAndKeysToggleAndSeek() {
		ShowAgy_XrrsActivity xrrs = sections();
		click(xrrs, R.id.xrrs_videoPic21);
		VideoViewActivity player = next(xrrs, VideoViewActivity.class);
		// QCloudVideoView holds a VideoView as its first child, and that view's shadow records the
		// uri and play state.
		QCloudVideoView view = (QCloudVideoView) player.findViewById(R.id.qcloud_video_view);
		VideoView videoView = (VideoView) view.getChildAt(0);
		ShadowVideoView video = shadowOf(videoView);
		assertEquals(VIDEO + "5.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(player.getResources().getDisplayMetrics().widthPixels, view.getLayoutParams().width);
		assertEquals(player.getResources().getDisplayMetrics().heightPixels, view.getLayoutParams().height);

		// Play-pause is consumed and pauses playback, and D-pad centre toggles back to playing.
		assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		// Seeking moves in steps of 10000 ms. From the start, right, right, left gives 10000. Two
		// more lefts would give -10000, but the position stops at 0.
		assertEquals(10000, videoView.getCurrentPosition());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, videoView.getCurrentPosition());
	}
}
