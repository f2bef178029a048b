/*
 * Shows the signed-in user's activities as a pull-to-refresh list. The user id from the "zmkj"
 * preferences goes into a getQrByUserId request for qrCodeService, built by getFirstVo and sent
 * through HttpUtil.exchangJSON on a worker thread. The first load in initData returns its
 * DcodeMyListInfo to the UI thread through handler, while a pull refresh comes back through
 * runOnUiThread. Both paths end in showData, which turns each DcodeVO into a map with changeData
 * and installs a new DcodeImageListAdapter.
 */
package com.dream.sharedream.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.DcodeImageListAdapter;
import com.dream.sharedream.entity.DcodeMyListInfo;
import com.dream.sharedream.entity.DcodeMyListInfo.DcodeVO;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DcodeListActivity extends Activity {

private BaseAdapter adapter;
	
	private MyListView listView;
	
	private RequestMsgVO requestvo;
	
	private DcodeMyListInfo allinfo;
	
	private SharedPreferences settings; 
	
	/**
	 * Read once in onCreate; it is -1 when no user id has been saved, and that value is still sent
	 * as the request parameter.
	 */
	private int userid;
	
	private SFProgrssDialog progress;
	
	private int index;
	
	private TextView tvTitle;
	private Button leftbtn;
	private Button rightbtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_agy_zgbylist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.toptitle_view);
		
		// penaltyLog only logs main-thread disk and network access; it does not stop the call.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()   // or .detectAll() for all detectable problems
        .penaltyLog()
        .build());
		
		// This is the preference file that LoginActivity.saveSettings writes the user id into.
		settings = getSharedPreferences("zmkj", Activity.MODE_PRIVATE);
		userid = settings.getInt("userid", -1);
		
		tvTitle = (TextView) findViewById(R.id.title_text);
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);
		tvTitle.setText("我的活动");
		
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		
		listView = (MyListView) findViewById(R.id.listView);
		
		listView.setonRefreshListener(new OnRefreshListener () {

			@Override
			public void onRefresh() {
				// A refresh runs its request on its own thread and returns through runOnUiThread,
				// not through handler, so the progress dialog is never shown or dismissed on this
				// path.
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestvo = getFirstVo();
						allinfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr.do",requestvo, DcodeMyListInfo.class);
						runOnUiThread(new Runnable() {
							public void run() {
								// A null reply, a null result list or an empty one all show the
								// toast and leave the old list on screen.
								if(allinfo == null || allinfo.getResult() == null || allinfo.getResult().size() <1){
									Toast.makeText(DcodeListActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
								}else{
									showData(allinfo.getResult());
								}
								// Runs on every outcome, so the list leaves its refreshing state
								// even when nothing came back.
								listView.onRefreshComplete();
							}
						});
					}
				}).start();
			}
		});
		
		// The first load runs once per onCreate; later loads come only from pull refresh.
		initData();
	}
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the dialog closes whatever the reply was, including a null one.
			progress.dismiss();
			if(msg.what==1){
				allinfo = (DcodeMyListInfo)msg.obj;
				// A null reply shows nothing here, while the refresh path shows a toast for it.
				if(allinfo != null){
					if(allinfo.getResult()!= null&&allinfo.getResult().size()>0){
						showData(allinfo.getResult());
					}else{
						Toast.makeText(DcodeListActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();;
					}
				}
			}
		}
	};
	
	private void initData(){
		progress.show();
		requestvo = getFirstVo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reply is also put in the message, and handleMessage reads it back from
				// msg.obj on the UI thread.
				allinfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr.do",requestvo, DcodeMyListInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = allinfo;
				handler.sendMessage(m);
			}
		}).start();
	}
	
	/**
	 * Builds getQrByUserId on qrCodeService with one string parameter, e.g. userid 42 gives params
	 * ["42"].
	 */
	private RequestMsgVO getFirstVo(){
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getQrByUserId");
		requestvo.setBeanName("qrCodeService");
		List<Object> list = new ArrayList<Object>();
		list.add(String.valueOf(userid));
		requestvo.setParams(list);
		return requestvo;
	}
	
	private void showData(List<DcodeVO> vos){
		// A new adapter is built on every load rather than updating the old one, so the list shows
		// only the latest result.
		adapter = new DcodeImageListAdapter(this,changeData(vos));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Turns each DcodeVO into a map with the keys address, actPic, actName, startTime, endTime and
	 * resourceId, and the list of maps is what DcodeImageListAdapter gets; a null or empty input
	 * gives an empty list.
	 */
	@SuppressLint("UseValueOf")
	private List<Map<String, Object>> changeData(List<DcodeVO> vos) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (vos != null && vos.size() > 0) {
			for (int i = 0; i < vos.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("address", vos.get(i).getAct().getAddr());
				map.put("actPic", vos.get(i).getAct().getActPic());
				map.put("actName", vos.get(i).getAct().getActName());
				map.put("startTime", vos.get(i).getStart());
				map.put("endTime", vos.get(i).getEnd());
				map.put("resourceId", vos.get(i).getQrcode().getResourceId());
				list.add(map);
			}
			return list;
		} else {
			return list;
		}
	}
}
