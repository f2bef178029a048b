/*
 * Shows a paged list of dreams from the service method named by the "tab" extra (bz). A first-page
 * load, from initData or pull-to-refresh, posts what=1: the handler replaces contvo, puts back the
 * loading footer and starts listening to scrolls. When the last row comes into view, onScroll
 * builds a request from the last loaded entry and runs it on a single thread that posts what=2.
 * The handler appends that page and restores the scroll position. An empty page sets isover, which
 * stops further loads until a pull-to-refresh clears it.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.SmxImageListAdapter;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.SmxShowInfo;
import com.dream.sharedream.entity.SmxShowVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseValueOf")
public class SmxListActivity extends Activity implements OnScrollListener{

	private BaseAdapter adapter;
	private SFProgrssDialog progress;
	private RequestMsgVO requestvo;
	private SharedPreferences settings;

	private List<SmxShowVO> contvo = new ArrayList<SmxShowVO>();
	private MyListView listView;
	/**
	 * Read from preferences with -1 as the default, and sent as a string in every request.
	 */
	private int userid;
	/**
	 * Used both as the remote method name and to choose the parameter order in getFirstVo and
	 * getMoreVo.
	 */
	private String bz;
	/**
	 * First visible position, captured when a load-more starts and used to put the list back after
	 * the new page is appended.
	 */
	private int index;

	private String[] imgs;
	private ArrayList<String> urls;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private boolean islastone;
	/**
	 * Set when any page comes back empty; onScroll checks it before loading more, and only the
	 * pull-to-refresh thread resets it.
	 */
	private boolean isover = false;
	/**
	 * Holds the running load-more thread so that only one such request runs at a time.
	 */
	private Thread mThread;
	private LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			progress.dismiss();
			// 第一次加载
			if (msg.what == 1) {
				// The old footer is removed and a new one added before showData calls setAdapter;
				// older Android versions require footers to be added before the adapter is set.
				listView.removeFooterView(loadingLayout);
				initFootLayout(new LinearLayout(SmxListActivity.this));
				SmxShowInfo operInfo = (SmxShowInfo) msg.obj;
				if (operInfo != null && operInfo.getResult() != null
						&& operInfo.getResult().size() > 0) {
					int len = operInfo.getResult().size();
					// 先清空数据
					contvo.clear();
					for (int i = 0; i < len; i++) {
						contvo.add(operInfo.getResult().get(i));
					}
					showData(contvo);
					// The scroll listener is attached only after a non-empty first page, so contvo
					// always has a last entry when getMoreVo reads it.
					listView.setOnScrollListener(SmxListActivity.this);
				} else {
					Toast.makeText(SmxListActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
					// contvo is not cleared on an empty result, so the earlier rows stay on screen
					// while the footer goes away.
					isover = true;
					listView.removeFooterView(loadingLayout);
				}
				listView.onRefreshComplete();
			} 
			// 滚动下拉加载更多
			else if (msg.what == 2) {
				SmxShowInfo operInfo = (SmxShowInfo) msg.obj;
				// A null response does nothing and leaves isover false, so the next scroll to the
				// bottom retries the request.
				if (operInfo != null) {
					if (operInfo != null && operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						// 滚动加载
						int len = operInfo.getResult().size();
						for (int i = 0; i < len; i++) {
							contvo.add(operInfo.getResult().get(i));
						}
						showData(contvo);
						// 添加进去后仍然定位在第一项位置
						View v = listView.getChildAt(0);
						int y = (v == null) ? 0 : v.getTop();
						listView.setSelectionFromTop(index, y
								- getWindowManager().getDefaultDisplay()
										.getHeight() / 5);
					} else {
						Toast.makeText(SmxListActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadingLayout);
						isover = true;
					}
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_smxlist);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		Intent fromIntent = this.getIntent();
		if (fromIntent != null && fromIntent.getExtras() != null) {
			Bundle bundle = fromIntent.getExtras();
			bz = bundle.getString("tab");
		}

		settings = this.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		userid = settings.getInt("userid", -1);

		// The dialog is built on the parent activity, since this screen runs inside a hosting
		// activity.
		progress = SFProgrssDialog.createProgrssDialog(this.getParent());
		// 添加这句不能 取消ProgressBar 消失
		progress.setCanceledOnTouchOutside(false);

		// 是否是最后一个
		this.islastone = false;

		listView = (MyListView) findViewById(R.id.listView);
		// 加入下拉刷新
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestvo = getFirstVo();
						// Cleared before the request so that scrolling can load more again after a
						// refresh.
						isover = false;
						SmxShowInfo operInfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do", requestvo,
								SmxShowInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = operInfo;
						handler.sendMessage(m);
					}
				}).start();
				
			}
		});

		initData();
	}

	// 将实体类返回的数据进行数据转换
	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<SmxShowVO> vos) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (vos != null && vos.size() > 0) {
			for (int i = 0; i < vos.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("progress", vos.get(i).getResult().getProgress());
				map.put("dreamId", vos.get(i).getResult().getDreamId());
				map.put("isup", vos.get(i).getIsup());
				map.put("nickName", vos.get(i).getNickName());
				map.put("headimg", vos.get(i).getHeadimg());
				map.put("dreamUrl", vos.get(i).getResult().getDreamUrl());
				// The counts are boxed as Integer objects because the map stores Object values.
				map.put("upNum", new Integer(vos.get(i).getUpNum()));
				map.put("commNum", new Integer(vos.get(i).getCommNum()));
				map.put("smxlist_brif", vos.get(i).getResult().getBrief());
				list.add(map);
			}
			return list;
		}
		return list;
	}

	private void initData() {

		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestvo = getFirstVo();
				SmxShowInfo operInfo = HttpUtil.exchangJSON(
						"http://203.0.113.10:8080/dream/svr.do", requestvo,
						SmxShowInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * dialog提示框事件
	 */
	public void showDialogAct(String message, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intentPhone = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intentPhone);
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		builder.create().show();
	}

	public void showDialogAct(String message) {
		// Shows a fixed notice with a single button that only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("亲爱的用户，您需要在用户设置里面填写真实姓名后才可以助梦");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private void showData(List<SmxShowVO> vos) {
		adapter = new SmxImageListAdapter(this, changeData(vos));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Passes the first visible item to MyListView's static state on every scroll.
		MyListView.setFirstItemIndex(firstVisibleItem);
		// totalItemCount includes the footer view, so this fires when the loading footer scrolls
		// into view. Example: with 10 rows and a footer, the total is 11 and a load starts once
		// position 10 is the last visible one.
		if (!isover && view.getLastVisiblePosition() == (totalItemCount - 1)) {
			index = listView.getFirstVisiblePosition();
			// Scroll callbacks arrive many times while the footer is on screen; checking for a
			// live thread keeps them from sending duplicate requests.
			if (mThread == null || !mThread.isAlive()) {
				// The request is built on the main thread from contvo, so the worker never reads
				// the list while the handler may be changing it.
				final RequestMsgVO more = getMoreVo(bz);
				mThread = new Thread() {
					@Override
					public void run() {
						SmxShowInfo operInfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do", more,
								SmxShowInfo.class);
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

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Puts a progress bar and a label side by side, inside a new centred loadingLayout. The field
	 * is replaced on each call, so removeFooterView in the handler always removes the footer added
	 * most recently.
	 */
	private void initFootLayout(LinearLayout layout) {
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setTextColor(this.getResources()
				.getColor(R.color.zbjcolor));
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		if (!this.islastone)
			listView.addFooterView(loadingLayout);
	}

	// 获取第一次访问服务器的对象
	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		// Both the method name and the parameter order come from bz. "getDreamsByPg" takes the
		// paging slot first and the user id second, and every other method takes them the other
		// way round; in a first request that slot is a new empty String.
		requestvo.setMethod(bz);
		requestvo.setBeanName("dreamService");

		List<Object> list = new ArrayList<Object>();
		if ("getDreamsByPg".equals(bz)) {
			// 参数
			list.add(new String());
			// 用户id
			list.add(String.valueOf(userid));
		}
		else {
			// 设置参数列表
			// 用户id
			list.add(String.valueOf(userid));
			list.add(new String());
		}
		requestvo.setParams(list);
		return requestvo;
	}

	// 获取滚动加载更多的对象
	private RequestMsgVO getMoreVo(String bz) {
		// The paging slot holds data from the last loaded entry: its dreamId as a string for
		// "getDreamsByPg", or its getTime() value otherwise. Example: with a last dreamId of 57
		// and userid 12, the params are ["57", "12"].
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod(bz);
		requestvo.setBeanName("dreamService");

		List<Object> list = new ArrayList<Object>();
		if ("getDreamsByPg".equals(bz)) {
			// 设置参数列表
			// 第n页的一个dreamid
			list.add(String.valueOf(contvo
					.get(contvo.size() - 1).getResult().getDreamId()));
			// 用户id
			list.add(String.valueOf(userid));
		}
		else {
			// 设置参数列表
			// 用户id
			list.add(String.valueOf(userid));
			list.add(contvo.get(contvo.size() - 1).getTime());
		}
		requestvo.setParams(list);
		return requestvo;
	}
}
