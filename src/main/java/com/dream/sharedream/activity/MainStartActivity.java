/*
 * Runs the start screen: a ViewPager of full-screen images that then goes on to ShowMainActivity
 * when AUTO_LOGIN is set, or to LoginActivity otherwise. On the first run, before the "isinit"
 * preference is true, it shows three guide images with three dots; later runs show one splash
 * image with one dot. With one image, a thread started in onCreate waits 3 seconds and goes on.
 * With three, MyPageChangeListener starts the same wait when the last page is selected, and it
 * sets isinit so the guide is not shown again.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dream.sharedream.R;

import java.util.ArrayList;
import java.util.List;

public class MainStartActivity extends Activity {

	private ViewPager viewPager;

	private int[] imageResId;

	private List<ImageView> imageViews;

	private List<View> dots;

	private SharedPreferences settings;

	private boolean isinit;
	
	private boolean autosave = false;

	/**
	 * Set by MyPageChangeListener to the selected page; handler moves the pager to this index.
	 */
	private int currentItem = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainstart);
		dots = new ArrayList<View>();
		settings = getSharedPreferences("zmkj", Activity.MODE_PRIVATE);
		isinit = settings.getBoolean("isinit", false);

		if (isinit) {
			dots.add(findViewById(R.id.v_dot0));
			// The extra dots are hidden, so the single splash shows one indicator.
			findViewById(R.id.v_dot1).setVisibility(View.GONE);
			findViewById(R.id.v_dot2).setVisibility(View.GONE);
			imageResId = new int[] { R.drawable.start };
		} else {
			imageResId = new int[] { R.drawable.start1, R.drawable.start2,
					R.drawable.start3 };
			dots.add(findViewById(R.id.v_dot0));
			dots.add(findViewById(R.id.v_dot1));
			dots.add(findViewById(R.id.v_dot2));
		}

		imageViews = new ArrayList<ImageView>();

		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		}
		// Read once here; a login made while this screen is open does not change where it goes
		// next.
		autosave = settings.getBoolean("AUTO_LOGIN", false);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		new Thread(){
			@Override
			public void run() {
				// Only the single-image splash moves on by timer; on the guide this thread ends at
				// once, and moving on waits for the last page.
				if (imageResId.length == 1) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					if (autosave) {
						Intent intent = new Intent(MainStartActivity.this,
								ShowMainActivity.class);
						startActivity(intent);
						finish();
					}else{
						Intent intent = new Intent(MainStartActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}.start();
	}

	/**
	 * Pages are the prebuilt imageViews, one per image id. Each is added to the pager when
	 * instantiated and removed when destroyed, and the page object is the view itself, which
	 * isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class MyPageChangeListener implements OnPageChangeListener {
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// oldPosition starts at 0, the page shown first, so the first page change clears dot
			// 0.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
			new Thread(){
				@Override
				public void run() {
					// True only on the last page, e.g. 3 images and position 2.
					if (imageResId.length == position + 1) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						// An earlier visit to the last page has already moved on.
						if (isFinishing()) {
							return;
						}
						// isinit is written only once the guide has been seen to the end, so
						// leaving earlier shows the guide again next time.
						if (!isinit) {
							Editor editor = settings.edit();
							editor.putBoolean("isinit", true);
							editor.commit();
						}
						if (autosave) {
							Intent intent = new Intent(MainStartActivity.this,
									ShowMainActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(MainStartActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			}.start();
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores the message content and just moves the pager to currentItem.
			viewPager.setCurrentItem(currentItem);
		}
	};
}
