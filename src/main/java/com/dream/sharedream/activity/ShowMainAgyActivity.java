/*
 * Builds a front page with three parts: a swipeable picture carousel filled from a server reply,
 * three fixed picture buttons and a three-item icon grid. onCreate wires the views and image
 * options, starts a background timer and calls initData, which shows a progress dialog and fetches
 * the data on a new thread. The reply comes back through handler on the main thread, which sets
 * sumItem, attaches MyAdapter to the pager and loads the first entry's three pictures. Every five
 * seconds ScrollTask advances currentItem and asks pichandler to move the pager, while
 * MyPageChangeListener writes back pages the user swipes to; both guard currentItem with the
 * viewPager lock. Taps on pages, buttons and grid items each start another activity.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.AgyShowInfo;
import com.dream.sharedream.entity.AgyShowVO;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.SFProgrssDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ShowMainAgyActivity extends Activity implements View.OnClickListener {

	private TextView pageshow;

	// 定义变量
	private View mParent;
	private TextView mText;
	private boolean isPrepared;
	private ImageView wrm;
	private ImageView wry;
	private ImageView wrx;

	/**
	 * Page count returned by MyAdapter.getCount; it stays 0 until a reply with a non-empty result
	 * list arrives.
	 */
	private int sumItem;
	private AgyShowInfo operInfo;
	private List<ImageView> imageViews;
	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Read and written by the timer thread and the main thread, in each case under the viewPager
	 * lock.
	 */
	private int currentItem = 0;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private GridView gridview;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private SimpleAdapter sim_adapter;
	private SharedPreferences settings;
	private int userid;
	private RequestMsgVO requestvo;
	private SFProgrssDialog progress;

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views; what == 1 carries the AgyShowInfo from
	 * initData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes even when the reply is null or has no entries.
			progress.dismiss();
			if (msg.what == 1) {
				operInfo = (AgyShowInfo) msg.obj;
				if (operInfo != null) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						// With a null or empty result sumItem keeps its old value, 0 at first, so
						// the label reads "1/0" and the pager shows no pages.
						sumItem = operInfo.getResult().size();
					}
					pageshow.setText("1/" + sumItem);
					// Must exist before the adapter is set, because instantiateItem appends to it;
					// ScrollTask also treats a non-empty list as the sign that pages are ready.
					imageViews = new ArrayList<ImageView>();
					viewPager = (ViewPager) findViewById(R.id.vp);
					viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
					// 设置一个监听器，当ViewPager中的页面改变时调用
					viewPager.setOnPageChangeListener(new MyPageChangeListener());
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						// The three fixed buttons always show pic1, pic2 and pic3 of the first
						// entry only.
						imageLoader.displayImage(operInfo.getResult().get(0)
								.getPic1(), wrm, options, animateFirstListener);
						imageLoader.displayImage(operInfo.getResult().get(0)
								.getPic2(), wry, options, animateFirstListener);
						imageLoader.displayImage(operInfo.getResult().get(0)
								.getPic3(), wrx, options, animateFirstListener);
					}
				}
			}
		}
	};

	/**
	 * ScrollTask runs on the scheduler thread, so it posts here to move the pager on the main
	 * thread; the message carries nothing and currentItem is read at delivery.
	 */
	private Handler pichandler = new Handler() {
		public void handleMessage(final Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmain_agy);
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
		settings = getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		// Falls back to -1 when no id is stored, and that value is still sent in the request.
		userid = settings.getInt("userid", -1);
		pageshow = (TextView) findViewById(R.id.paceshow);

		initGridView();

		wrm = (ImageView) findViewById(R.id.agy_wrm);
		wry = (ImageView) findViewById(R.id.agy_wry);
		wrx = (ImageView) findViewById(R.id.agy_wrx);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// 注册一个监听器
		wrm.setOnClickListener(this);
		wry.setOnClickListener(this);
		wrx.setOnClickListener(this);

		progress = SFProgrssDialog.createProgrssDialog(ShowMainAgyActivity.this);
		progress.setCanceledOnTouchOutside(false);

		// Starts before the data arrives; ScrollTask returns early until pages exist, with a first
		// run after 1 second and then every 5.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每五秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		// Must follow the creation of progress, because initData shows it.
		initData();
	}

	@Override
	public void onDestroy() {
		// Stops further ScrollTask runs so no page moves are posted after the activity is gone.
		scheduledExecutorService.shutdown();
		super.onDestroy();
	}

	private void initGridView() {
		// 图标
		int icon[] = { R.drawable.icon_zgby, R.drawable.icon_gyzm,
				R.drawable.icon_xrrs };

		String iconName[] = { "中国榜样", "公益助梦", "戏如人生" };

		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		// Appends one map per icon to lstImageItem, which the adapter below reads.
		getData(icon, iconName);

		// 生成适配器的Item和动态数组对应的元素
		String[] from = { "image", "text" };
		// Keys "image" and "text" bind in order to R.id.image and R.id.text of the item layout.
		sim_adapter = new SimpleAdapter(this, lstImageItem,
				R.layout.showmain_gridview_item, from, new int[] { R.id.image,
						R.id.text });
		gridview.setAdapter(sim_adapter);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	// 生成动态数组，并且转载数据
	public ArrayList<HashMap<String, Object>> getData(
			int[] icon, String[] iconName)
	{
		// icon and iconName are parallel arrays; iconName needs at least icon.length entries.
		for (int i = 0; i < icon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			lstImageItem.add(map);
		}
		return lstImageItem;
	}

	private void initData() {
		progress.show();
		requestvo = getFirstVo();
		new Thread(new Runnable() {

			public void run() {
				// The network call stays off the main thread; this local shadows the field, which
				// is set only when handler receives the message.
				AgyShowInfo operInfo = HttpUtil.exchangJSON(
						"http://203.0.113.10:8080/dream/svr.do",
						requestvo, AgyShowInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getNewActs");
		requestvo.setBeanName("actService");
		List<Object> list = new ArrayList<Object>();
		// The user id goes as the single parameter, as a string, e.g. "-1" when none is stored.
		list.add(String.valueOf(userid));
		requestvo.setParams(list);
		return requestvo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ShowMainAgyActivity.this,
				ShowAgy_WrActivity.class);
		// For a view id other than the three buttons, both extras stay empty strings.
		String wrstring = "";
		String title = "";
		switch (v.getId()) {
		case R.id.agy_wrm:
			wrstring = "3";
			title = "万人梦";
			break;
		case R.id.agy_wry:
			wrstring = "4";
			title = "万人宴";
			break;
		case R.id.agy_wrx:
			wrstring = "5";
			title = "万人行";
			break;
		default:
			break;
		}
		intent.putExtra("wr", wrstring);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Each page is a new ImageView showing the actPic of the nested result of the entry at that
	 * position.
	 */
	private class MyAdapter extends PagerAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DisplayImageOptions options;

		public MyAdapter() {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_pic)
					.showImageForEmptyUri(R.drawable.no_pic)
					.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(ShowMainAgyActivity.this));
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return sumItem;
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 使从ViewGroup中移出当前View
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View container, final int position) {
			ImageView iv = new ImageView(ShowMainAgyActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViews.add(iv);
			((ViewPager) container).addView(imageViews.get(position));
			imageLoader.displayImage(operInfo.getResult().get(position)
					.getResult().getActPic(), iv, options,
					animateFirstListener);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured per page, so a tap opens the entry of that page, passed
					// whole under "wrshow"; putExtra with it requires AgyShowVO to be Serializable
					// or Parcelable.
					AgyShowVO innervo = operInfo.getResult().get(position);
					Intent intent = new Intent(ShowMainAgyActivity.this,
							ShowAgy_WrmxActivity.class);
					intent.putExtra("wrshow", innervo);
					startActivity(intent);
				}
			});
			return imageViews.get(position);
		}

	}

	private class ScrollTask implements Runnable {

		public void run() {
			// 数据加载完成前不切换
			if (viewPager == null || imageViews == null || imageViews.isEmpty()) {
				return;
			}
			// Same lock as onPageSelected, so a swipe and a timer step cannot interleave their
			// writes to currentItem.
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps at the page count, e.g. with 3: 0 → 1 → 2 → 0.
				currentItem = (currentItem + 1) % sumItem;
				pichandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the list is shared by every listener instance and thread: a
		 * URI fades in only on its first load in the process, even across adapters.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			synchronized (viewPager) {
				// Updating currentItem here makes the timer continue from the page the user swiped
				// to.
				currentItem = position;
			}
			// The label is 1-based: position 2 of 5 pages shows "3/5".
			pageshow.setText((position + 1) + "/" + sumItem);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		// 项目点击监听事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 让点击控制在预定的范围之间
			switch (position) {
			// Positions follow the grid order set in initGridView: 0, 1 and 2 open the three
			// sections in that order.
			case 0: {
				Intent intent = new Intent(getParent(),
						ShowAgy_ZgbyViewActivity.class);
				startActivity(intent);
				break;
			}
			case 1: {
				Intent intent = new Intent(getParent(),
						ShowAgy_GyzmActivity.class);
				startActivity(intent);
				break;
			}
			case 2: {
				Intent intent = new Intent(getParent(),
						ShowAgy_XrrsActivity.class);
				startActivity(intent);
				break;
			}
			default: {
				break;
			}
			}
		}
	}

}
