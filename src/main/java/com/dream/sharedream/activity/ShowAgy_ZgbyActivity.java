/*
 * Shows a pull-to-refresh list of entries fetched with a parameterless getModels request to
 * chinaModelService. Opening the screen and each refresh start a background thread that posts its
 * reply to the handler as a what=1 message. The handler checks for status 200 and a non-empty
 * entry list, replaces zgbylist, and rebuilds the adapter. A what=2 branch that appends entries
 * and restores the scroll position follows the same checks.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.ZgbyImageListAdapter;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.ZgbyShowInfo;
import com.dream.sharedream.entity.ZgbyShowVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowAgy_ZgbyActivity extends Activity {

	private Button leftbtn, rightbtn;

	private TextView tvTitle;

	private MyListView listView;

	private RequestMsgVO requestvo;

	private BaseAdapter adapter;

	private boolean islastone;

	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	@SuppressWarnings("unused")
	private Thread mThread = null;
	private LinearLayout.LayoutParams mLayoutParams;

	private LinearLayout.LayoutParams FFlayoutParams;

	// 记录滚动到listview最后一行停留的位置
	private int index;

	/**
	 * Backs the adapter. A what=1 reply replaces its contents and a what=2 reply appends to them.
	 */
	private List<ZgbyShowVO.InnerVO> zgbylist = new ArrayList<ZgbyShowVO.InnerVO>();

	@SuppressWarnings("unused")
	private String bz;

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

		// On API 14 and above, disk and network use on the main thread is only logged, not
		// blocked.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
		}

		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("中国榜样");

		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowAgy_ZgbyActivity.this.finish();
			}
		});

		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);

		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);

		islastone = false;

		listView = (MyListView) findViewById(R.id.listView);
		listView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// The HTTP call runs on this thread; the handler shows the reply on the UI thread.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {

						requestvo = getFirstVo();
						ZgbyShowInfo allinfo = HttpUtil.exchangJSON(
								"http://203.0.113.10:8080/dream/svr.do",
								requestvo, ZgbyShowInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = allinfo;
						handler.sendMessage(m);

					}
				});
				thread.start();

			}
		});

		initData();

	}

	/**
	 * Shows the progress dialog, builds the request on the UI thread, and fetches it on a new
	 * thread. The handler dismisses the dialog.
	 */
	private void initData() {

		progress.show();

		requestvo = getFirstVo();

		new Thread(new Runnable() {

			@Override
			public void run() {
				ZgbyShowInfo allinfo = HttpUtil.exchangJSON(
						"http://203.0.113.10:8080/dream/svr.do", requestvo, ZgbyShowInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = allinfo;
				handler.sendMessage(m);
			}
		}).start();

	}

	
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message dismisses the dialog, whatever its outcome.
			progress.dismiss();

			if (msg.what == 1) {

				ZgbyShowInfo allinfo = (ZgbyShowInfo) msg.obj;
				// Any footer is detached before a first page is shown.
				listView.removeFooterView(loadingLayout);

				if (allinfo != null) {

					// Any status other than 200 shows an error toast and keeps the current rows.
					if (200 != allinfo.getStatus()) {

						Toast.makeText(ShowAgy_ZgbyActivity.this, "加载错误",
								Toast.LENGTH_SHORT).show();

					} else if (allinfo.getResult() == null
							|| allinfo.getResult().getCmList().size() <= 0) {

						Toast.makeText(ShowAgy_ZgbyActivity.this, "没有数据了",
								Toast.LENGTH_SHORT).show();

					} else {

						int len = allinfo.getResult().getCmList().size();
						// A successful first page replaces the earlier rows instead of adding to
						// them.
						zgbylist.clear();
						for (int j = 0; j < len; j++) {

							zgbylist.add(allinfo.getResult().getCmList().get(j));
						}

						showData(zgbylist);
					}
				}

				// Every first-page reply resets the refresh header, error and empty ones too.
				listView.onRefreshComplete();

			} else if (msg.what == 2) {
				ZgbyShowInfo allinfo = (ZgbyShowInfo) msg.obj;
				if (allinfo != null) {

					if (200 != allinfo.getStatus()) {

						Toast.makeText(ShowAgy_ZgbyActivity.this, "加载错误",
								Toast.LENGTH_SHORT).show();

					} else if (allinfo.getResult() == null
							|| allinfo.getResult().getCmList().size() <= 0) {

						Toast.makeText(ShowAgy_ZgbyActivity.this, "没有数据了",
								Toast.LENGTH_SHORT).show();
						listView.removeFooterView(loadingLayout);

					} else {// 最后滚动到底部后的加载

						int len = allinfo.getResult().getCmList().size();
						for (int j = 0; j < len; j++) {

							// Later entries are appended after the existing ones, so the list
							// keeps growing until a what=1 reply clears it.
							zgbylist.add(allinfo.getResult().getCmList().get(j));

						}

						showData(zgbylist);

						// 恢复列表滚动位置
						View v = listView.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();

						// This restores the saved row with an offset of a fifth of the screen
						// height. On a 1920-pixel display with top 0, the offset is -384.
						listView.setSelectionFromTop(/* pos */index,/* offset */
								top
										- getWindowManager().getDefaultDisplay()
												.getHeight() / 5);

					}

				}
			}
		}
	};

	/**
	 * Builds a centred spinner-and-text footer, stores it in loadingLayout, and attaches it unless
	 * islastone is set.
	 */
	@SuppressWarnings("unused")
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
	 * The request carries an empty parameter list, so every fetch asks for the same data.
	 */
	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getModels");
		requestvo.setBeanName("chinaModelService");
		List<Object> list = new ArrayList<Object>();

		requestvo.setParams(list);
		return requestvo;

	}

	/**
	 * Builds a request identical to getFirstVo's, with the same method, bean and empty parameters.
	 */
	private RequestMsgVO getMoreVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getModels");
		requestvo.setBeanName("chinaModelService");
		List<Object> list = new ArrayList<Object>();

		requestvo.setParams(list);
		return requestvo;
	}

	/**
	 * Replaces the adapter with one built from the whole list, which resets the list's scroll
	 * position.
	 */
	private void showData(List<ZgbyShowVO.InnerVO> tglist) {

		adapter = new ZgbyImageListAdapter(ShowAgy_ZgbyActivity.this,
				changeData(tglist));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Converts each entry into a map under the keys ZgbyImageListAdapter reads, boxing the model
	 * id. Null or empty input yields an empty list.
	 */
	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<ZgbyShowVO.InnerVO> tglist) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (tglist != null && tglist.size() > 0) {

			for (int i = 0; i < tglist.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("modelId", new Integer(tglist.get(i).getModelId()));
				map.put("modelName", tglist.get(i).getModelName());
				map.put("modelPic", tglist.get(i).getModelPic());
				map.put("date", tglist.get(i).getDate());
				map.put("brief", tglist.get(i).getBrief());

				list.add(map);

			}
			return list;
		} else {

			return list;
		}

	}

}
