/*
 * Lists donation projects fetched with a getDots call to donateService and lets the user open one
 * in ShowAgy_GyzmmxActivity. The first load starts in initData, runs the HTTP exchange on a new
 * thread and hands the DonateInfo to handler on the main thread, which copies the results into
 * donatelist. Pulling the list down repeats the same request, but posts the result back with
 * runOnUiThread and replaces donatelist outright. Both paths end in showData, which turns each
 * DonateVO into a map of name, progress and brief and installs a fresh GyzmListAdapter. Item
 * clicks index back into the same donatelist.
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
import com.dream.sharedream.adapter.GyzmListAdapter;
import com.dream.sharedream.entity.DonateInfo;
import com.dream.sharedream.entity.DonateVO;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.MyListView.OnRefreshListener;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowAgy_GyzmActivity extends Activity{
	private Button leftbtn,rightbtn;
	private TextView tvTitle;
	private RequestMsgVO requestvo;
	private SFProgrssDialog progress;
	private BaseAdapter adapter;
	private MyListView listView;
	/**
	 * Shared by both loaders and the click handler; it is read and replaced only on the main
	 * thread, and row positions map onto its indexes.
	 */
	private List<DonateVO> donatelist = new ArrayList<DonateVO>(); 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_agy_zgbylist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		// Applied only on API level 14 and above; penaltyLog means main-thread disk or network use
		// is logged, not blocked.
		if (Build.VERSION.SDK_INT > 13) { 
			 StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
	                 detectDiskReads().
	                 detectDiskWrites().
	                 detectNetwork().   // or .detectAll() for all detectable problems
	                 penaltyLog().
	                 build()); 
	        } 
		 tvTitle = (TextView)findViewById(R.id.title_text);
			tvTitle.setText("公益助梦");
			leftbtn = (Button)findViewById(R.id.left_btn);
			leftbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View button) {
					ShowAgy_GyzmActivity.this.finish();
				}
			});
			rightbtn = (Button)findViewById(R.id.right_btn);
			rightbtn.setVisibility(View.GONE);
			progress = SFProgrssDialog.createProgrssDialog(this);
			progress.setCanceledOnTouchOutside(false);
			listView = (MyListView)findViewById(R.id.listView);
			listView.setonRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					new Thread(new Runnable() {
				           
	                    @Override  
	                    public void run() {  
							 // getFirstVo takes no inputs, so every refresh sends the same request
							 // as the first load.
							 requestvo = getFirstVo();
		                     final DonateInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,DonateInfo.class); 
	                    	runOnUiThread(new Runnable() {

								@Override
								public void run() {
				                     // A refresh replaces the list only when the reply has at
				                     // least one entry; otherwise the current rows stay and a
				                     // toast says there is no data.
				                     if(operInfo!=null&&operInfo.getResult()!=null&&operInfo.getResult().size()>0){
				                    	 donatelist = operInfo.getResult();
				                    	 showData(donatelist);
				                     }else{
				                    	 Toast.makeText(ShowAgy_GyzmActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				                     }
				                     // onRefreshComplete is called on every outcome, whether or
				                     // not data arrived.
				                     listView.onRefreshComplete();
								}
	                    		
	                    	});  
	                    }  
	                }).start();
				}
				
			});
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions are offset by one: the row at position 1 opens donatelist index 0.
					DonateVO innervo = donatelist.get(position-1);
					Intent intent = new Intent(ShowAgy_GyzmActivity.this,ShowAgy_GyzmmxActivity.class);
					// The whole DonateVO goes into the Intent, which putExtra accepts only for a
					// Serializable or Parcelable type.
					intent.putExtra("show", innervo);
					startActivity(intent);
				}
			});
		 initData();
		
	}
	 
	 private void initData(){
		 // The dialog is shown before the thread starts and is dismissed only by handler.
		 progress.show();
		 requestvo = getFirstVo();
		  new Thread(new Runnable() {  
            
            @Override  
            public void run() {  
            	DonateInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,DonateInfo.class); 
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
	        	// Dismissed first so that it closes on every reply; a null reply then leaves the
	        	// screen unchanged.
	        	progress.dismiss();
	            if (msg.what == 1) {  
	            	DonateInfo operInfo = (DonateInfo) msg.obj;
	            	if(operInfo!=null){
	            		// A missing or empty result keeps the current rows and only shows a toast.
	            		if(operInfo.getResult()==null||operInfo.getResult().size()<=0){
	            			Toast.makeText(ShowAgy_GyzmActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
	            			return;
	            		}
	            		int len = operInfo.getResult().size();
	            		// The list is cleared and refilled in place rather than replaced, so the
	            		// field keeps the same list object.
	            		donatelist.clear();
	            		for(int i =0;i<len;i++){
	            			donatelist.add(operInfo.getResult().get(i));
	            		}
	            		showData(donatelist);
	            	}
	            }  
	        }  
	    };  
	 private RequestMsgVO getFirstVo(){
		 RequestMsgVO requestvo = new RequestMsgVO();
		 requestvo.setMethod("getDots");
		 requestvo.setBeanName("donateService");
		 List<Object> l = new ArrayList<Object>();
		 // The parameter list is empty, so every call asks for the same full list.
		 requestvo.setParams(l);
		 return requestvo;
	 }
	 
	 private void showData(List<DonateVO> vos){
		// Every load builds and sets a new adapter from freshly converted maps instead of updating
		// the old one.
		adapter =  new GyzmListAdapter(this,changeData(vos));
	    listView.setAdapter(adapter);
	    adapter.notifyDataSetChanged();	
	 }
	 
	 @SuppressLint("UseValueOf") private List<Map<String, Object>> changeData(List<DonateVO> vos){
	    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    	// A null or empty input yields an empty list of maps, never null.
	    	if(vos!=null&&vos.size()>0){
	    	for(int i=0;i<vos.size();i++){
	    		Map<String, Object> map = new HashMap<String, Object>();
					map.put("donateName", vos.get(i).getDonateName());
				// Each row map uses the keys donateName, progress and brief, with progress boxed
				// as an Integer.
				map.put("progress", new Integer(vos.get(i).getProgress()));
				map.put("brief", vos.get(i).getBrief());
		    	list.add(map);	
	    	}
	    	}
	    	return list;
	    }
}
