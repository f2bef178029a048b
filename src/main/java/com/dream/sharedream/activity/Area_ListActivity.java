/*
 * Shows a pick-list of regions loaded from the server and hands the chosen one back to the calling
 * activity. onCreate sets up the custom title bar and the list, then initData shows the progress
 * dialog and runs the request on a background thread. The reply comes back to handler on the UI
 * thread, which puts a nationwide entry with id -1 in front of the server's regions and shows them
 * through showData and changeData. Tapping a row finishes with result code 10 and the entry as
 * "areavo"; the left button finishes with code 20 and no entry.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.AreaListAdapter;
import com.dream.sharedream.entity.AreaInfo;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.SFProgrssDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区
 */
public class Area_ListActivity extends Activity {

	/**
	 * Backs both the adapter rows and the click lookup, so its order must match the displayed
	 * order; after a load, index 0 is always the nationwide entry.
	 */
	private List<AreaInfo.InnerVO> areavos = new ArrayList<AreaInfo.InnerVO>();
	private Button leftbtn;
	private Button rightbtn;
	private BaseAdapter adapter;
	private TextView tvTitle;
	private SFProgrssDialog progress;
	private MyListView listView;
	private RequestMsgVO requestvo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_agy_zgbylist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.toptitle_view);
		// Only on API levels above 13, and only logs main-thread disk or network access rather
		// than failing on it.
		if (Build.VERSION.SDK_INT > 13) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
					detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		}
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("地区");
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
				Intent data = new Intent();
				// Code 20 tells the caller nothing was picked; a pick uses code 10, so callers
				// tell the two apart by the code alone.
				Area_ListActivity.this.setResult(20, data);
				Area_ListActivity.this.finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);

		listView = (MyListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// List positions run one ahead of areavos, so position 1 returns areavos[0], the
				// nationwide entry, and position 2 the first server region.
				data.putExtra("areavo", (Serializable) Area_ListActivity.this.areavos.get(position-1));
				Area_ListActivity.this.setResult(10, data);
				Area_ListActivity.this.finish();
			}
		});
		initData();
	}
	
	private void initData() {
		progress.show();

		requestvo = this.getFirstVo();
		// The HTTP call blocks, so it runs off the UI thread and reports back only through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				AreaInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do",
						requestvo, AreaInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes on every outcome; a null reply then leaves the
			// list empty with no message.
			progress.dismiss();
			if (msg.what == 1) {
				AreaInfo operInfo = (AreaInfo) msg.obj;
				if (null != operInfo) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {

						int len = operInfo.getResult().size();
						areavos.clear();
						// Sentinel row prepended on every load: a reply of 3 regions gives areavos
						// 4 entries, the first with id -1.
						AreaInfo.InnerVO invo = new AreaInfo.InnerVO();
						invo.setAreaId(-1);
						invo.setAreaName("全国");
						areavos.add(invo);
						for (int i = 0; i < len; i++) {
							areavos.add(operInfo.getResult().get(i));
						}

						showData(areavos);

					} else {
						Toast.makeText(Area_ListActivity.this, "没有数据了",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Asks regionService.getRegions with an empty parameter list.
	 */
	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getRegions");
		requestvo.setBeanName("regionService");
		List<Object> list = new ArrayList<Object>();
		requestvo.setParams(list);
		return requestvo;
	}

	private void showData(List<AreaInfo.InnerVO> vos) {
		// A new adapter is built on every load instead of updating the old one, so the list always
		// reflects areavos as converted right now.
		adapter = new AreaListAdapter(this, changeData(vos));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<AreaInfo.InnerVO> vos) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (vos != null && vos.size() > 0) {
			Map<String, Object> map;
			for (int i = 0; i < vos.size(); i++) {
				map = new HashMap<String, Object>();
				// Ids are stored as strings, so the sentinel appears as "-1".
				map.put("areaid", String.valueOf(vos.get(i).getAreaId()));
				map.put("areaname", vos.get(i).getAreaName());
				list.add(map);
			}
			return list;
		}
		return list;
	}
}
