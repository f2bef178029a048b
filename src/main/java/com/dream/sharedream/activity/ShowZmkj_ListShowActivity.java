/*
 * Shows the list of entries for the area saved in the "zmkj" preferences and lets the user change
 * that area. initData reads the stored area id and shows the progress dialog, then fetches on a
 * worker thread and posts the response to the handler as what=1. The handler dismisses the dialog,
 * refills innerzmkjvo and rebuilds the adapter. Pull-to-refresh sends the same request but posts
 * its result through runOnUiThread. Picking an area comes back through onActivityResult, which
 * saves the area and calls initData again.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.ZmkjListAdapter;
import com.dream.sharedream.entity.AreaInfo;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.ZmkjInfo;
import com.dream.sharedream.entity.ZmkjInnerVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowZmkj_ListShowActivity extends Activity {

	private RequestMsgVO requestvo;
	private MyListView listView;
	private Button leftbtn;
	private Button rightbtn;
	private TextView tvTitle;
	private SFProgrssDialog progress;
	private BaseAdapter adapter;
	/**
	 * Holds only the result of the latest initData load; the handler clears it first so rows from
	 * an earlier area never mix in.
	 */
	private List<ZmkjInnerVO> innerzmkjvo = new ArrayList<ZmkjInnerVO>();
	/**
	 * Set only by initData, with "-1" when no area has been saved; getFirstVo sends it as the
	 * single request parameter, so a refresh reuses the area from the last load.
	 */
	private String areaid;
	private SharedPreferences settings;
	private Button yycg;
	private Button jrwm;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// Dismissed before any check, so the dialog closes even when the request returned
			// null.
			progress.dismiss();
			// 更新UI
			if (msg.what == 1) {
				ZmkjInfo operInfo = (ZmkjInfo) msg.obj;
				innerzmkjvo.clear();
				// On a null or empty response the list stays empty and showData still runs, so
				// rows from the previous area are removed rather than left showing.
				if (operInfo != null && operInfo.getResult() != null
						&& operInfo.getResult().getDsList().size() > 0) {

					int len = operInfo.getResult().getDsList().size();
					for (int i = 0; i < len; i++) {
						innerzmkjvo.add(operInfo.getResult().getDsList()
								.get(i));
					}

				} else {
					Toast.makeText(ShowZmkj_ListShowActivity.this, "没有数据了", Toast.LENGTH_SHORT)
							.show();
				}
				showData(innerzmkjvo);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_zmkj_list);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.toptitle_view);

		// Keys read here are "areaname", "phone" and "areaid"; onActivityResult writes the two
		// area keys.
		settings = this.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		// 必须有这段代码才能访问网络
		if (Build.VERSION.SDK_INT > 13) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
		}

		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText(settings.getString("areaname", "公益助梦"));

		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				ShowZmkj_ListShowActivity.this.finish();
			}
		});

		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setText("地区");
		rightbtn.setTextColor(Color.WHITE);
		rightbtn.setBackgroundResource(R.color.zbjcolor);
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				// 跳转
				Intent intent = new Intent();
				intent.setClass(ShowZmkj_ListShowActivity.this,
						Area_ListActivity.class);
				// Request code 200 is the one onActivityResult matches.
				startActivityForResult(intent, 200);
			}
		});
		// Read once here, so both call buttons keep this number for the life of the activity;
		// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
		final String phone = settings.getString("phone", "");
		progress = SFProgrssDialog.createProgrssDialog(this);
		// 添加这句不能取消
		progress.setCanceledOnTouchOutside(false);
		yycg = (Button) findViewById(R.id.zmkj_yycg);
		// 电话约单
		yycg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentPhone = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intentPhone);
			}
		});
		jrwm = (Button) findViewById(R.id.zmkj_jrwm);
		// 电话约单
		jrwm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentPhone = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intentPhone);
			}
		});

		listView = (MyListView) findViewById(R.id.listView);
		// 加入下拉刷新
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestvo = getFirstVo();
						final ZmkjInfo operInfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do", requestvo,
								ZmkjInfo.class);
						// View updates must run on the main thread. This path does not go through
						// the handler, so innerzmkjvo is not updated and a failed refresh leaves
						// the old rows; onRefreshComplete runs in both branches so the refresh
						// header always resets.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (operInfo != null && operInfo.getResult() != null
										&& operInfo.getResult().getDsList()
												.size() > 0) {
									showData(operInfo.getResult().getDsList());
								} else {
									Toast.makeText(
											ShowZmkj_ListShowActivity.this,
											"没有数据", Toast.LENGTH_SHORT).show();
								}
								listView.onRefreshComplete();
							}
						});
					}
				}).start();
			}
		});

		initData();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200: {
			// Only result code 10 carries an area in the "areavo" extra; any other result leaves
			// the title and list as they were.
			if (10 == resultCode) {
				Bundle bundle = data.getExtras();
				AreaInfo.InnerVO innervo = (AreaInfo.InnerVO) bundle
						.getSerializable("areavo");
				tvTitle.setText(innervo.getAreaName());
				Editor editor = settings.edit();
				// The id is stored as a string because initData reads it back with getString.
				editor.putString("areaid", String.valueOf(innervo.getAreaId()));
				editor.putString("areaname", innervo.getAreaName());
				// commit writes synchronously, so the initData call below reads the new area id.
				editor.commit();
				initData();
			}
		}
			break;
		}
	}

	private void initData() {
		areaid = settings.getString("areaid", "-1");

		// 显示进度条
		progress.show();
		// The request is built on the main thread before the worker starts; the worker only sends
		// it.
		requestvo = getFirstVo();

		new Thread(new Runnable() {
			@Override
			public void run() {
				ZmkjInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do",
						requestvo, ZmkjInfo.class);
				Message m = new Message();
				// what=1 is the only code the handler acts on.
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getDsByRegionId");
		requestvo.setBeanName("dreamSquareService");

		List<Object> list = new ArrayList<Object>();
		list.add(areaid);
		requestvo.setParams(list);
		return requestvo;
	}

	private void showData(List<ZmkjInnerVO> vos) {
		// A new adapter is built on every load instead of changing the old one's data, so the list
		// returns to the top.
		adapter = new ZmkjListAdapter(this, changeData(vos));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<ZmkjInnerVO> vos) {
		// Flattens each entry into a map holding its team name plus three fields of its
		// getProjectList() object; null or empty input gives an empty list.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (vos != null && vos.size() > 0) {
			for (int i = 0; i < vos.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("teamName", vos.get(i).getTeamName());
				map.put("projectName", vos.get(i).getProjectList()
						.getProjectName());
				map.put("projectPic", vos.get(i).getProjectList()
						.getProjectPic());
				map.put("brief", vos.get(i).getProjectList().getBrief());
				list.add(map);
			}
			return list;
		}
		return list;
	}

}
