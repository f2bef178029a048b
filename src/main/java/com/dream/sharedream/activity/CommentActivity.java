/*
 * Lists the comments on one resource, named by the "resourceid" and "flag" extras, with
 * pull-to-refresh and page-by-page loading as the user scrolls. initData and the refresh listener
 * fetch the first page and post it as message 1; onScroll fetches the page after endtime and posts
 * it as message 2. handler, on the UI thread, either replaces or extends wrlist, rebuilds the
 * adapter and manages the "loading" footer row. isover stops further paging once a page has fewer
 * than five comments or comes back empty. The "+" button opens CommentShowActivity and reloads the
 * first page when it returns result code 10.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.CommentImageListAdapter;
import com.dream.sharedream.entity.CommentInfo;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends Activity implements OnScrollListener {

	private List<CommentInfo.CommentVO> wrlist = new ArrayList<CommentInfo.CommentVO>();
	/**
	 * Set once the server has no more pages; while true, onScroll sends no requests. Cleared again
	 * by a pull-to-refresh.
	 */
	private boolean isover = false;
	/**
	 * Latest first-page reply; later pages are also appended to its result list.
	 */
	private CommentInfo allinfo;
	private Button leftbtn;
	private Button rightbtn;
	private BaseAdapter adapter;
	private TextView tvTitle;
	private SFProgrssDialog progress;
	private MyListView listView;
	private ProgressBar progressBar;
	private Thread mThread;
	private RequestMsgVO requestvo;
	/**
	 * Time of the last comment received so far, sent as the cursor for the next page.
	 */
	private String endtime;
	/**
	 * Stays false, so initFootLayout always attaches the footer.
	 */
	private boolean islastone;
	private LinearLayout loadingLayout;
	/**
	 * First visible row saved just before a page request, used to restore the scroll position
	 * after the adapter is replaced.
	 */
	private int index;
	private SharedPreferences settings;
	private int userid;
	private int resourceid;
	private int flag;

	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_agy_zgbylist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.toptitle_view);
		if (Build.VERSION.SDK_INT > 13) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
					detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		}
		settings = this.getSharedPreferences("zmkj", MODE_PRIVATE);
		userid = settings.getInt("userid", -1);

		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("评论");
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
				CommentActivity.this.finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setBackgroundColor(getResources().getColor(R.color.zbjcolor));
		rightbtn.setText("+");
		rightbtn.setTextSize(30);

		// Reads resourceid and flag only when clicked, so assigning them from the intent further
		// down still reaches CommentShowActivity.
		rightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CommentActivity.this,
						CommentShowActivity.class);
				intent.putExtra("resourceid", resourceid);
				intent.putExtra("flag", flag);
				startActivityForResult(intent, 200);
			}
		});

		Intent fromIntent = getIntent();
		// -100 stands in when the extra is missing and is then sent to the server as "-100".
		resourceid = fromIntent.getIntExtra("resourceid", -100);
		flag = fromIntent.getIntExtra("flag", -100);
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		islastone = false;

		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Runs on a worker thread and writes isover, requestvo and allinfo from there; the
				// result still goes through message 1 like initData.
				new Thread(new Runnable() {
					public void run() {
						isover = false;
						requestvo = getFirstVo(resourceid);
						allinfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do", requestvo, CommentInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = allinfo;
						handler.sendMessage(m);
					}
				}).start();
			}

		});
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// 200 matches the request code used by the "+" button; 10 is what CommentShowActivity
			// returns after a comment was posted, so only then is the first page reloaded.
			if (10 == resultCode) {
				initData();
			}
			break;
		}
	}

	private void initData() {
		progress.show();

		requestvo = this.getFirstVo(resourceid);
		new Thread(new Runnable() {
			public void run() {
				CommentInfo operInfo = HttpUtil
						.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,
								CommentInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			if (msg.what == 1) {
				CommentInfo operInfo = (CommentInfo) msg.obj;
				// The old footer is dropped and a fresh one built on every first-page reply, so
				// exactly one footer is attached before any short-page check.
				listView.removeFooterView(loadingLayout);
				initFootLayout(new LinearLayout(CommentActivity.this));
				listView.onRefreshComplete();
				if (null != operInfo) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						int len = operInfo.getResult().size();
						// A first-page reply replaces the list, and endtime is reset to the last
						// comment of that page.
						wrlist.clear();
						for (int j = 0; j < len; j++) {
							wrlist.add(operInfo.getResult().get(j));
							if (j + 1 == len) {
								endtime = operInfo.getResult().get(j).getTime();
							}
						}
						allinfo = operInfo;
						showData(wrlist);
						// A first page under five comments means there is nothing more, e.g. 3
						// comments removes the footer and blocks paging.
						if (wrlist == null || wrlist.size() < 5) {
							listView.removeFooterView(loadingLayout);
							isover = true;
						}
						// The scroll listener is attached only after a first page loads, so paging
						// cannot start before endtime is set.
						listView.setOnScrollListener(CommentActivity.this);
					} else {
						Toast.makeText(CommentActivity.this, "没有数据了",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				CommentInfo operInfo = (CommentInfo) msg.obj;
				if (null != operInfo) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						int len = operInfo.getResult().size();
						for (int j = 0; j < len; j++) {
							// Pages are appended to both allinfo's result list and wrlist; endtime
							// moves to the last comment of this page.
							allinfo.getResult().add(operInfo.getResult().get(j));
							wrlist.add(operInfo.getResult().get(j));
							if (j + 1 == len) {
								endtime = operInfo.getResult().get(j).getTime();
							}
						}
						// showData installs a new adapter, which resets the scroll; the saved
						// index and the first child's top offset put the view back where the user
						// was, e.g. row 7 with the same partial offset.
						showData(wrlist);
						View v = listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						listView.setSelectionFromTop(index, top);
						if (len < 5) {
							listView.removeFooterView(loadingLayout);
							isover = true;
						}
					} else {
						// An empty next page also ends paging and removes the footer.
						Toast.makeText(CommentActivity.this, "没有数据了",
								Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadingLayout);
						isover = true;
					}
				}
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible position to MyListView on every scroll event.
		MyListView.setFirstItemIndex(firstVisibleItem);
		// Fires when the last row, normally the footer, comes into view; e.g. 12 rows with the
		// last visible at position 11.
		if (view.getLastVisiblePosition() == totalItemCount - 1 && !isover) {
			index = listView.getFirstVisiblePosition();
			// onScroll fires many times per gesture; while a page request is still running,
			// further calls are ignored so each page is requested once.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					public void run() {
						requestvo = getMoreVo(resourceid, endtime);
						CommentInfo operInfo = HttpUtil
								.exchangJSON("http://203.0.113.10:8080/dream/svr.do",
										requestvo, CommentInfo.class);
						Message m = new Message();
						m.what = 2;
						m.obj = operInfo;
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

	/**
	 * Builds a spinner plus "loading" text inside a new wrapper and stores it in loadingLayout, so
	 * later removeFooterView calls target this instance and not any earlier one.
	 */
	private void initFootLayout(LinearLayout layout) {
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setTextColor(getResources().getColor(R.color.zbjcolor));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);

		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		if (!islastone) {
			listView.addFooterView(loadingLayout);
		}
	}

	/**
	 * Parameters are flag, resourceid, then an empty third value where getMoreVo sends the time
	 * cursor; the order must stay the same in both.
	 */
	private RequestMsgVO getFirstVo(int resourceid) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getCommByResId");
		requestvo.setBeanName("commentService");
		List<Object> list = new ArrayList<Object>();
		list.add(String.valueOf(flag));
		list.add(String.valueOf(resourceid));
		list.add("");
		requestvo.setParams(list);
		return requestvo;
	}

	private RequestMsgVO getMoreVo(int resourceid, String jssj) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getCommByResId");
		requestvo.setBeanName("commentService");
		List<Object> list = new ArrayList<Object>();
		list.add(String.valueOf(flag));
		list.add(String.valueOf(resourceid));
		list.add(jssj);
		requestvo.setParams(list);
		return requestvo;
	}

	private void showData(List<CommentInfo.CommentVO> vos) {
		adapter = new CommentImageListAdapter(this, changeData(vos));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<CommentInfo.CommentVO> vos) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (vos != null && vos.size() > 0) {
			Map<String, Object> map;
			for (int i = 0; i < vos.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("userName", vos.get(i).getUserName());
				map.put("text", vos.get(i).getComm().getText());
				map.put("time", vos.get(i).getTime());
				map.put("headPic", vos.get(i).getHeadPic());
				list.add(map);
			}
			return list;
		}
		return list;
	}
}
