/*
 * Runs like a test under Robolectric with native graphics, so the drawn screen has real pixels.
 * The text dump walks the view tree depth first; the screenshot draws the decor view of the screen
 * reached after the guide.
 */
package com.dream.sharedream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dream.sharedream.activity.LoginActivity;
import com.dream.sharedream.activity.MainStartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the app from its launcher activity
 * with its GlobalApplication, beside the backend stand-in, goes through the guide pages as a user
 * swipes them, then prints the screen it reaches with its visible texts and saves it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainStartActivity start = Robolectric.buildActivity(MainStartActivity.class).setup().get();
		show(start);
		ViewPager pager = (ViewPager) start.findViewById(R.id.vp);
		// Jumping to the last guide page makes the start screen open LoginActivity, which next
		// waits for.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Activity screen = next(start, LoginActivity.class);
		show(screen);
		View root = screen.getWindow().getDecorView();
		// The decor view is laid out by now, so its size gives the picture size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}

	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("screen " + screen.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view hides its children too, so the whole branch is skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews, buttons included, are left out.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
