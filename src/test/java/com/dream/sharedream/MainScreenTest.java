/*
 * Drives the main screen under Robolectric. The three-entry bottom bar switches the embedded tab
 * activity, the title, the icons and the left button. The right title button toggles a static
 * popup whose entries start other screens. The home tab shows a carousel, picture tiles and a
 * shortcut grid, all fed by the test server. Tests reach the screen through main() and check
 * launches with started(), which consumes each recorded intent, so launches are checked in the
 * order they happen.
 */
package com.dream.sharedream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.activity.*;
import com.dream.sharedream.entity.AgyShowVO;
import com.dream.sharedream.view.ImageTextButton;
import com.google.gson.JsonArray;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppTestBase {

	/** The main screen as the app reaches it after a saved login. */
	private ShowMainActivity main() {
		// Must come before LoginActivity is set up, because the test then expects the login screen
		// to hand straight over to ShowMainActivity.
		loggedIn();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return next(login, ShowMainActivity.class);
	}

	/**
	 * Tab content is an activity embedded by the LocalActivityManager, and this returns the
	 * selected tab's activity.
	 */
	private static Activity tab(ShowMainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	/**
	 * Passes no convertView. As the assertSame check in the first test shows, the adapter keeps
	 * one button per position, so these are the very buttons the bar shows and their icons and
	 * colours follow tab changes.
	 */
	private static ImageTextButton item(GridView bar, int pos) {
		return (ImageTextButton) bar.getAdapter().getView(pos, null, bar);
	}

	private static void tap(GridView grid, int pos) {
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	/**
	 * Compared by pixels with sameAs, because the background and a freshly decoded resource are
	 * separate bitmap objects.
	 */
	private static boolean icon(ImageTextButton b, int drawable) {
		return ((BitmapDrawable) b.getButton().getBackground()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(b.getResources(), drawable));
	}

	/**
	 * Polls because some launches follow server answers, and the one-slot array lets the lambda
	 * keep the intent. A launch left unchecked earlier would be taken here and fail the class-name
	 * check.
	 */
	private static Intent started(Activity from, Class<?> type) {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	@Test
	public void mainScreenSwitchesTabsAndOpensTitleActions() {
		ShowMainActivity main = main();
		GridView bar = (GridView) main.findViewById(R.id.Navigation_Buttom_Bar);
		ImageTextButton agy = item(bar, 0), smx = item(bar, 1);
		assertEquals(3, bar.getAdapter().getCount());
		assertSame(smx, bar.getAdapter().getView(1, agy, bar));
		assertEquals("爱公益晒梦想助梦空间", agy.getText().getText() + "" + smx.getText().getText() + item(bar, 2).getText().getText());
		assertEquals("爱公益", title(main));
		assertTrue(tab(main) instanceof ShowMainAgyActivity);
		// The selected tab uses the _s icon and the others the _n icon, and the pair flips after a
		// switch.
		assertTrue(icon(agy, R.drawable.icon_agy_s) && icon(smx, R.drawable.icon_smx_n));
		assertEquals(main.getResources().getColor(R.color.zbjcolor), agy.getText().getCurrentTextColor());
		assertEquals(View.GONE, main.findViewById(R.id.left_btn).getVisibility());

		tap(bar, 1);
		assertEquals("晒梦想", title(main));
		assertTrue(tab(main) instanceof ShowMainSmxActivity);
		// Switching tabs replaces the container's child instead of adding one, so it holds exactly
		// one view.
		assertEquals(1, main.container.getChildCount());
		assertTrue(icon(agy, R.drawable.icon_agy_n) && icon(smx, R.drawable.icon_smx_s));
		assertEquals(main.getResources().getColor(R.color.textcolor), agy.getText().getCurrentTextColor());
		assertEquals("发布", ((Button) main.findViewById(R.id.left_btn)).getText().toString());
		// Only the second tab shows the left button, labelled 发布, and it opens the picture
		// chooser.
		click(main, R.id.left_btn);
		started(main, PhotoImgCheckActivity.class);

		tap(bar, 2);
		assertEquals("助梦空间", title(main));
		assertTrue(tab(main) instanceof ShowMainZmkjActivity);
		assertEquals(View.GONE, main.findViewById(R.id.left_btn).getVisibility());

		// popupwindow is a static field, so it is read through the class. Both entries are tapped
		// while it stays open, and a second right-button click leaves it hidden.
		click(main, R.id.right_btn);
		assertTrue(ShowMainActivity.popupwindow.isShowing());
		ShowMainActivity.popupwindow.getContentView().findViewById(R.id.pop_zlxg).performClick();
		started(main, UserShowActivity.class);
		ShowMainActivity.popupwindow.getContentView().findViewById(R.id.pop_wdhd).performClick();
		started(main, DcodeListActivity.class);
		click(main, R.id.right_btn);
		assertFalse(ShowMainActivity.popupwindow.isShowing());
	}

	/** PhotoCommentActivity comes back to the main screen with photo=1 after a post. */
	@Test
	public void photoExtraOpensSecondTab() {
		// Built straight from an intent, without the login chain, to check that the photo extra
		// alone selects the second tab and shows its left button.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), ShowMainActivity.class).putExtra("photo", 1);
		ShowMainActivity main = Robolectric.buildActivity(ShowMainActivity.class, back).setup().get();
		assertEquals("晒梦想", title(main));
		assertTrue(tab(main) instanceof ShowMainSmxActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_btn).getVisibility());
	}

	@Test
	public void homeTabShowsNewActsAndOpensEntries() throws Exception {
		Activity home = tab(main());
		TextView label = (TextView) home.findViewById(R.id.paceshow);
		// The label is the current page plus one over the page count. It is waited for because the
		// acts arrive from the test server after setup.
		waitFor(() -> "1/3".equals(label.getText().toString()));
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		// The first page's click sends the whole act as the serializable extra wrshow.
		AgyShowVO first = (AgyShowVO) started(home, ShowAgy_WrmxActivity.class).getSerializableExtra("wrshow");
		assertEquals("为爱同行", first.getResult().getActName());
		// The carousel's own task, run by hand once its timer is stopped: one page a tick, wrapping at the page count.
		Field timer = ShowMainAgyActivity.class.getDeclaredField("scheduledExecutorService");
		timer.setAccessible(true);
		ScheduledExecutorService executor = (ScheduledExecutorService) timer.get(home);
		// Stopping the executor and waiting for it ensures that no scheduled tick moves the pager
		// while the loop below counts pages.
		executor.shutdownNow();
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
		Constructor<?> scrollTask = Class.forName(ShowMainAgyActivity.class.getName() + "$ScrollTask")
				.getDeclaredConstructor(ShowMainAgyActivity.class);
		scrollTask.setAccessible(true);
		Runnable tick = (Runnable) scrollTask.newInstance(home);
		shadowOf(Looper.getMainLooper()).idle();
		// Eight ticks over three pages wrap at least twice. For example, from page 2 the next page
		// is (2 + 1) % 3 = 0 and the label reads 1/3.
		for (int i = 0; i < 8; i++) {
			int page = (pager.getCurrentItem() + 1) % 3;
			tick.run();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
			assertEquals((page + 1) + "/3", label.getText().toString());
		}

		// Tile i opens the list with wr set to i + 3 (3, 4, 5) and with its title. It shows the
		// act's picture i + 1, rounded and held in the image loader's memory cache.
		int[] tiles = { R.id.agy_wrm, R.id.agy_wry, R.id.agy_wrx };
		String[] pics = { first.getPic1(), first.getPic2(), first.getPic3() };
		String[] titles = { "万人梦", "万人宴", "万人行" };
		for (int i = 0; i < 3; i++) {
			ImageView tile = (ImageView) home.findViewById(tiles[i]);
			waitFor(() -> tile.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
			assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(pics[i], ImageLoader.getInstance().getMemoryCache()).isEmpty());
			tile.performClick();
			Intent wr = started(home, ShowAgy_WrActivity.class);
			assertEquals(String.valueOf(i + 3), wr.getStringExtra("wr"));
			assertEquals(titles[i], wr.getStringExtra("title"));
		}
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		Class<?>[] shortcuts = { ShowAgy_ZgbyViewActivity.class, ShowAgy_GyzmActivity.class, ShowAgy_XrrsActivity.class };
		for (int i = 0; i < 3; i++) {
			tap(grid, i);
			started(home, shortcuts[i]);
		}
	}

	@Test
	public void emptyAnswerLeavesOneOfZero() throws Exception {
		// With an empty acts array the label still shows 1 as the page but 0 as the count, the
		// pager is empty and no tile gets a picture.
		restartServer(data -> data.add("acts", new JsonArray()));

		Activity home = tab(main());
		TextView label = (TextView) home.findViewById(R.id.paceshow);
		waitFor(() -> "1/0".equals(label.getText().toString()));
		assertEquals(0, ((ViewPager) home.findViewById(R.id.vp)).getAdapter().getCount());
		assertNull(((ImageView) home.findViewById(R.id.agy_wrm)).getDrawable());
	}
}
