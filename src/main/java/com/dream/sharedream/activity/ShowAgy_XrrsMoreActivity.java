/*
 * Shows a pull-to-refresh, endlessly scrolling list of videos of one type and plays the tapped
 * video. The first page is loaded when the screen opens and again on each refresh; further pages
 * load when the list is scrolled to its end. Every request runs on a new background thread that
 * posts its reply to the handler, with what=1 for a first page and what=2 for an appended page.
 * The handler rebuilds the adapter on the UI thread and keeps three values in step: wrlist, the
 * allinfo result list and the endtime cursor. The isover flag decides whether scrolling may fetch
 * more.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.XrrsImageListAdapter;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.XrrsMoreInfo;
import com.dream.sharedream.entity.XrrsMoreVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;
import com.qcloud.player.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowAgy_XrrsMoreActivity extends Activity implements
		OnScrollListener {

	private Button leftbtn, rightbtn, gxax;

	private TextView tvTitle;

	private MyListView listView;

	private RequestMsgVO requestvo;

	private String bz;

	private BaseAdapter adapter;

	/**
	 * Set to false in onCreate and not changed anywhere in this class, so initFootLayout always
	 * attaches the footer.
	 */
	private boolean islastone;

	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private Thread mThread = null;
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout.LayoutParams FFlayoutParams;
	private String wr;

	private int userid;

	/**
	 * The latest first-page reply, with later pages appended to its result list. Item clicks read
	 * videos from here, so it must stay index-aligned with wrlist.
	 */
	private XrrsMoreInfo allinfo;
	private SharedPreferences settings;

	// 是否已没有更多数据可加载 false 还有 , true 已加载完
	private boolean isover = false;
	// 记录滚动到listview最后一行停留的位置
	private int index;

	/**
	 * The time of the last loaded item. It is set after every non-empty page and sent by getMoreVo
	 * so the server can continue after it.
	 */
	private String endtime;

	/**
	 * Backs the adapter and the click bounds check. A first page replaces its contents and a later
	 * page appends to them.
	 */
	private List<XrrsMoreVO> wrlist = new ArrayList<XrrsMoreVO>();

	@SuppressWarnings("unused")
	private String[] imgs;

	@SuppressWarnings("unused")
	private ArrayList<String> urls;

	private SFProgrssDialog progress;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		FFlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_agy_zgbylist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.toptitle_view);

		// On API 14 and above, disk and network use on the main thread is only logged
		// (penaltyLog), not blocked.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
		}
		settings = getSharedPreferences("zmkj", MODE_PRIVATE);
		// This is -1 when no user id was stored, and the request then carries the text "-1".
		userid = settings.getInt("userid", -1);

		tvTitle = (TextView) findViewById(R.id.title_text);

		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowAgy_XrrsMoreActivity.this.finish();
			}
		});

		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);

		// String.valueOf turns a missing extra into the text "null", so wr is never null.
		wr = String.valueOf(getIntent().getStringExtra("vediotype"));

		tvTitle.setText("戏如人生");

		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);

		islastone = false;

		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Clearing isover lets scrolling fetch pages again after a refresh that
						// follows an exhausted list.
						isover = false;
						requestvo = getFirstVo(wr);
						XrrsMoreInfo allinfo = HttpUtil
								.exchangJSON(
										"http://203.0.113.10:8080/dream/svr.do",
										requestvo, XrrsMoreInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = allinfo;
						handler.sendMessage(m);

					}
				});
				thread.start();

			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are offset by one header row, so position 1 maps to result index 0.
				// Positions past wrlist (the footer) are ignored.
				if (position < 1 || position > wrlist.size()) {
					return;
				}
				Intent intent = new Intent(ShowAgy_XrrsMoreActivity.this,
						VideoViewActivity.class);// 创建Intent对象

				String[] vdnames = { "标清" };

				// Builds a single-stream VideoInfo from the clicked item's id and URL, under one
				// quality label.
				VideoInfo nvinfo = new VideoInfo(String.valueOf(
						allinfo.getResult().get(position - 1).getResult().getVideoId()), vdnames,
						new String[] { allinfo.getResult().get(position - 1)
								.getResult().getVideoUrl() }, 0, -1);

				intent.putExtra("key_video_info", nvinfo);

				// If validation throws, the stack trace is printed and the player is still started
				// with the same info.
				try {
					VideoInfo.validate(nvinfo);
				} catch (IllegalArgumentException ie) {
					ie.printStackTrace();
				}
				startActivity(intent);

			}
		});

		initData();

	}

	private void initData() {

		// The dialog stays up until the handler dismisses it when any reply arrives.
		progress.show();

		requestvo = getFirstVo(wr);

		new Thread(new Runnable() {

			@Override
			public void run() {
				XrrsMoreInfo allinfo = HttpUtil.exchangJSON(
						"http://203.0.113.10:8080/dream/svr.do", requestvo,
						XrrsMoreInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = allinfo;
				handler.sendMessage(m);
			}
		}).start();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the top row to MyListView through a static setter, called on every scroll event.
		MyListView.setFirstItemIndex(firstVisibleItem);

		// This fires when the last row, usually the loading footer, is visible and isover has not
		// yet marked the list as finished.
		if (view.getLastVisiblePosition() == (totalItemCount - 1) && !isover) {

			// Remembers the top row so the handler can scroll back to it after the adapter is
			// replaced.
			index = listView.getFirstVisiblePosition();

			// Only one page fetch runs at a time. While a fetch is alive, further scroll callbacks
			// start nothing, which prevents duplicate pages.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {

						// The paging cursor is endtime, the time of the last item loaded so far.
						RequestMsgVO requestvo = getMoreVo(wr, endtime);
						XrrsMoreInfo allinfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do", requestvo,
								XrrsMoreInfo.class);
						Message m = new Message();
						m.what = 2;
						m.obj = allinfo;
						handler.sendMessage(m);
					}
				};
				mThread.start();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every reply dismisses the dialog, including a null one and a page reply.
			progress.dismiss();

			if (msg.what == 1) {

				XrrsMoreInfo allinfo = (XrrsMoreInfo) msg.obj;
				// The old footer is removed before initFootLayout creates and attaches a new one,
				// because loadingLayout is replaced on each call and would otherwise leave the
				// earlier footer attached.
				listView.removeFooterView(loadingLayout);

				initFootLayout(new LinearLayout(ShowAgy_XrrsMoreActivity.this));

				// A null reply skips straight to onRefreshComplete and leaves the current rows in
				// place.
				if (allinfo != null) {

					if (allinfo.getResult()==null || allinfo.getResult().size() <= 0) {
						Toast.makeText(ShowAgy_XrrsMoreActivity.this,
								"没有数据了", Toast.LENGTH_SHORT).show();

					} else {

						int len = allinfo.getResult().size();
						wrlist.clear();
						for (int j = 0; j < len; j++) {

							wrlist.add(allinfo.getResult().get(j));

							// The cursor comes from the last item; with 10 results, it is item 9's
							// time.
							if (j + 1 == len) {
								endtime = allinfo.getResult().get(j).getTime();
							}
						}

						ShowAgy_XrrsMoreActivity.this.allinfo = allinfo;
						showData(wrlist);

						// A first page of fewer than 2 items (for example 1) turns paging off and
						// removes the footer.
						if (wrlist == null || wrlist.size() < 2) {
							listView.removeFooterView(loadingLayout);
							isover = true;
						}
						
						// The scroll listener is registered only after a non-empty first page, so
						// onScroll can never fetch before endtime is set.
						listView.setOnScrollListener(ShowAgy_XrrsMoreActivity.this);
					}
				}

				listView.onRefreshComplete();

			} else if (msg.what == 2) {
				XrrsMoreInfo allinfo = (XrrsMoreInfo) msg.obj;

				if (allinfo != null) {

					// An empty page ends paging: the footer is removed and isover blocks further
					// fetches until a refresh.
					if (allinfo.getResult()==null || allinfo.getResult().size() <= 0) {
						Toast.makeText(ShowAgy_XrrsMoreActivity.this,
								"没有数据了", Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadingLayout);
						isover = true;
					} else {// 最后滚动到底部后的加载

						int len = allinfo.getResult().size();
						for (int j = 0; j < len; j++) {

							// Appending to both lists in the same order keeps position - 1
							// pointing at the same video in allinfo as in wrlist.
							ShowAgy_XrrsMoreActivity.this.allinfo.getResult().add(
									allinfo.getResult().get(j));
							wrlist.add(allinfo.getResult().get(j));
							if (j + 1 == len) {
								endtime = allinfo.getResult().get(j).getTime();
							}
						}

						// showData installs a new adapter, which resets the scroll position, so
						// the position is restored below.
						showData(wrlist);

						// 恢复列表滚动位置
						View v = listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();

						// The offset is raised by a tenth of the screen height; on a 1920-pixel
						// display with top 0, the row is placed at -192.
						listView.setSelectionFromTop(/* pos */index,/* offset */
								top
										- getWindowManager().getDefaultDisplay()
												.getHeight() / 10);

						if (len < 1) {
							listView.removeFooterView(loadingLayout);

							isover = true;

						}

					}
				}
			}
		}
	};

	/**
	 * Builds a centred footer row with a spinner (15 px right padding) and a loading text. It
	 * stores the row in loadingLayout and attaches it to the list unless islastone is set.
	 */
	private void initFootLayout(LinearLayout layout) {

		layout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);

		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView moreText = new TextView(this);
		moreText.setText("加载中...");
		moreText.setTextColor(getResources().getColor(R.color.zbjcolor));
		moreText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(moreText, FFlayoutParams);

		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);

		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		if (!islastone) {
			listView.addFooterView(loadingLayout);
		}
	}

	/**
	 * Builds the first-page request: the type, the user id as text, and an empty cursor slot.
	 */
	private RequestMsgVO getFirstVo(String bz) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getVideosByType");
		requestvo.setBeanName("videoService");
		List<Object> list = new ArrayList<Object>();

		list.add(bz);
		list.add(String.valueOf(userid));
		list.add("");
		requestvo.setParams(list);
		return requestvo;

	}

	/**
	 * Builds the same request as getFirstVo, but puts the given time cursor in the third slot.
	 */
	private RequestMsgVO getMoreVo(String bz, String jssj) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getVideosByType");
		requestvo.setBeanName("videoService");
		List<Object> list = new ArrayList<Object>();

		list.add(bz);
		list.add(String.valueOf(userid));
		list.add(jssj);

		requestvo.setParams(list);
		return requestvo;
	}

	/**
	 * Rebuilds the whole adapter from the full list on every call, not only from the new rows.
	 */
	private void showData(List<XrrsMoreVO> tglist) {

		adapter = new XrrsImageListAdapter(ShowAgy_XrrsMoreActivity.this,
				changeData(tglist));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Flattens each item into a map whose keys XrrsImageListAdapter reads. A null or empty list
	 * yields an empty list.
	 */
	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<XrrsMoreVO> tglist) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (tglist != null && tglist.size() > 0) {

			for (int i = 0; i < tglist.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("movie_image", tglist.get(i).getResult().getVideoPic());
				map.put("movie_text", tglist.get(i).getResult().getVideoName());

				map.put("upNum", new Integer(tglist.get(i).getUpNum()));
				map.put("commNum", new Integer(tglist.get(i).getCommNum()));
				map.put("isup", tglist.get(i).getIsUp());
				map.put("videoId",
						tglist.get(i).getResult().getVideoId());

				list.add(map);

			}
			return list;
		} else {

			return list;
		}

	}

}
