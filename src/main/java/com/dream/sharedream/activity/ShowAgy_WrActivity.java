/*
 * Shows a paged list of activities filtered by the type string "wr" from the intent, with the
 * title also taken from the intent. The first page is requested by initData and again on
 * pull-to-refresh with an empty cursor. Later pages are requested when the list is scrolled to its
 * end, using endtime, the time of the last loaded item, as the cursor. Each response reaches
 * handler as what=1 (replace the list) or what=2 (append). Both rebuild the adapter and maintain
 * the loading footer and the isover flag that stops paging. Tapping a row opens
 * ShowAgy_WrmxActivity with that item.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.WrImageListAdapter;
import com.dream.sharedream.entity.AgyShowInfo;
import com.dream.sharedream.entity.AgyShowVO;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowAgy_WrActivity extends Activity implements AbsListView.OnScrollListener {


	private TextView tvTitle;
	private MyListView listView;
	private AgyShowInfo allinfo;
	private SFProgrssDialog progress;
	private Button rightbtn;
	private Button leftbtn;
	/**
	 * Items in display order; allinfo's result list is kept in step with it, because row clicks
	 * read from allinfo.
	 */
	private List<AgyShowVO> wrlist = new ArrayList<AgyShowVO>();
	private BaseAdapter adapter;
	/**
	 * initFootLayout attaches the footer only while this is false.
	 */
	private boolean islastone;
	/**
	 * First visible position recorded when a page load starts; it is restored after the appended
	 * page is shown.
	 */
	private int index;
	private RequestMsgVO requestvo;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	/**
	 * Set once a page comes back empty, or when the first page has fewer than two items; while
	 * set, onScroll starts no loads; refresh clears it.
	 */
	private boolean isover = false;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Keeps at most one load-more request running at a time.
	 */
	private Thread mThread;
	private SharedPreferences settings;
	private int userid;
	private String wr;
	/**
	 * Time of the last item of the most recent page, sent by getMoreVo as the paging cursor.
	 */
	private String endtime;
	private ArrayList<String> urls;
	private String[] imgs;
	private String bz;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.tab_agy_zgbylist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.toptitle_view);

		if (Build.VERSION.SDK_INT > 13) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
		}
		settings = this.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		// Falls back to -1 when no user id is stored; the value is sent to the server as a string.
		userid = settings.getInt("userid", -1);
		tvTitle = (TextView) this.findViewById(R.id.title_text);
		leftbtn = (Button) this.findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View button) {
				finish();
			}
		});
		rightbtn = (Button) this.findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);
		Intent fromIntent = getIntent();
		wr=fromIntent.getStringExtra("wr");
		String title = fromIntent.getStringExtra("title");
		tvTitle.setText(title);
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		islastone = false;
		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Clearing isover lets paging resume after a refresh, which replaces the
						// list with a new first page.
						isover = false;
						requestvo = getFirstVo(wr);
						AgyShowInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,
								AgyShowInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = operInfo;
						handler.sendMessage(m);
					}
				}).start();
				
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 belongs to the list header and positions past wrlist.size() to the
				// footer, so only data rows pass; for example, position 3 maps to result index 2.
				if (position < 1 || position > wrlist.size()) {
					return;
				}
				AgyShowVO innervo = allinfo.getResult().get(position - 1);
				Intent intent = new Intent(ShowAgy_WrActivity.this, ShowAgy_WrmxActivity.class);
				intent.putExtra("wrshow", innervo);
				startActivity(intent);
			}
		});
		
		initData();
	}

	private void initData() {
		progress.show();
			requestvo = getFirstVo(wr);
		new Thread(new Runnable() {
			public void run() {
				
				
				AgyShowInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo, 
						AgyShowInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible index to MyListView through its static setter on every scroll.
		MyListView.setFirstItemIndex(firstVisibleItem);
		// Fires when the last visible position is the final one, footer included; for example, 12
		// items with position 11 visible starts a load.
		if (view.getLastVisiblePosition() == totalItemCount - 1 && !isover) {

			index = listView.getFirstVisiblePosition();
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					public void run() {
						// The cursor is read when the thread runs, so it uses the endtime of the
						// latest page already handled.
						RequestMsgVO requestvo = getMoreVo(wr,endtime);
						AgyShowInfo operInfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do", requestvo, AgyShowInfo.class);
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
	 * Wraps a spinner and a "loading" label in a new loadingLayout on each call; the field is
	 * replaced, so the previous footer must be removed first, as handler does.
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

		loadingLayout = new LinearLayout(ShowAgy_WrActivity.this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		if (!islastone) {
			listView.addFooterView(loadingLayout);
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int top;
			// Closed on every message, including page loads that never showed the dialog.
			progress.dismiss();
			if (msg.what == 1) {
				AgyShowInfo operInfo = (AgyShowInfo) msg.obj;
				// The old footer is removed before a new one is added, so the list holds a single
				// footer after each first-page load.
				listView.removeFooterView(loadingLayout);
				initFootLayout(new LinearLayout(ShowAgy_WrActivity.this));
				if (operInfo != null) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						int len = operInfo.getResult().size();
						wrlist.clear();
						for (int i = 0; i < len; i++) {
							wrlist.add(operInfo.getResult().get(i));
							// The last item's time becomes the cursor for the next page.
							if (i + 1 == len) {
								endtime = operInfo.getResult().get(i).getTime();
									
							}
						}
						allinfo = operInfo;
						showData(wrlist);
						// A first page with fewer than two items is treated as the whole list; for
						// example, one item removes the footer and sets isover.
						if(wrlist == null || wrlist.size()<2){
							listView.removeFooterView(loadingLayout);
							isover = true;
						}
						// The scroll listener is registered only after a non-empty first page, so
						// paging cannot start before a cursor exists.
						listView.setOnScrollListener(ShowAgy_WrActivity.this);
					} else {
						Toast.makeText(ShowAgy_WrActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
					}
				}
				// Ends the pull-to-refresh state whatever the response was, including null.
				listView.onRefreshComplete();
			} else if (msg.what == 2) {
				AgyShowInfo operInfo = (AgyShowInfo) msg.obj;
				if (operInfo != null) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						int len = operInfo.getResult().size();
						for (int i = 0; i < len; i++) {
							// Appended to both lists so that row clicks through allinfo stay
							// aligned with the displayed rows.
							allinfo.getResult().add(operInfo.getResult().get(i));
							wrlist.add(operInfo.getResult().get(i));
							if (i + 1 == len) {
								endtime = operInfo.getResult().get(i).getTime();
							}
						}
							// showData replaces the adapter, which resets the scroll; the saved
							// index and the first child's pixel offset put the view back near
							// where the user was.
							showData(wrlist);
							View v = listView.getChildAt(0);
							top = (v == null) ? 0 : v.getTop();
							listView.setSelectionFromTop(index, top);
							if(len<1){
							listView.removeFooterView(loadingLayout);
							isover = true;
							}
					} else {
						// An empty page ends paging: the footer goes and onScroll stops
						// requesting.
						Toast.makeText(ShowAgy_WrActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadingLayout); // 加载完了，底部提示view去掉
						isover = true;
					}
				}
			}
		}
	};

	/**
	 * Parameters in order: type, user id, and an empty cursor that requests the first page.
	 */
	private RequestMsgVO getFirstVo(String bz) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getAvailableActsByType");
		requestvo.setBeanName("actService");
		List<Object> list = new ArrayList<Object>();
		list.add(bz);
		list.add(String.valueOf(userid));
		list.add("");
		requestvo.setParams(list);
		return requestvo;
	}

	/**
	 * Same request as getFirstVo, but with jssj (the last item's time) as the cursor.
	 */
	private RequestMsgVO getMoreVo(String bz,String jssj) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getAvailableActsByType");
		requestvo.setBeanName("actService");
		List<Object> list = new ArrayList<Object>();
		list.add(bz);
		list.add(String.valueOf(userid));
		list.add(jssj);
		requestvo.setParams(list);
		return requestvo;
	}

	/**
	 * A new adapter is built from the whole list each time rather than updating the existing one.
	 */
	private void showData(List<AgyShowVO> vos) {
		adapter = new WrImageListAdapter(this,changeData(vos));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	 @SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<AgyShowVO> vos) {
		 List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		 if(vos != null && vos.size()>0){
			 for (int i = 0 ; i< vos.size();i++){
				 Map<String, Object> map = new HashMap<String, Object>();
				 map.put("address", vos.get(i).getResult().getAddr());
				 map.put("actPic", vos.get(i).getResult().getActPic());
				 map.put("actName", vos.get(i).getResult().getActName());
				 map.put("startTime", vos.get(i).getStart());
				 map.put("endTime", vos.get(i).getEnd());
				 list.add(map);
			 }
	    	return list;
	 }
	 return list;
	 }
	
}
