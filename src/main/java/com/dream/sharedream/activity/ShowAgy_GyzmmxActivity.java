/*
 * Shows a three-column table of donor, donated item and quantity for the single donation passed in
 * the launching intent under "show". onCreate sets up the custom title bar, a back button and a
 * call button that dials the phone number stored in the "zmkj" preferences, then hands off to
 * initData. initData shows the progress dialog and runs the "getDonateDetail" request on a
 * background thread, which posts the parsed DonateMxInfo to handler as a what=1 Message. The
 * handler, on the main thread, closes the dialog and either builds the table through showView or
 * shows a toast when the result list is empty.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.adapter.GyzmTableAdapter;
import com.dream.sharedream.adapter.GyzmTableAdapter.STableCell;
import com.dream.sharedream.adapter.GyzmTableAdapter.STableRow;
import com.dream.sharedream.entity.DonateMxInfo;
import com.dream.sharedream.entity.DonateVO;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.MyListView;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.List;

public class ShowAgy_GyzmmxActivity extends Activity {

	private TextView tvTitle;
	private MyListView listView;
	private Button rightbtn;
	private Button leftbtn;
	private SFProgrssDialog progress;
	private Button gxax;
	private RequestMsgVO requestvo;
	private SharedPreferences settings;
	private DonateVO innervo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.tab_agy_gyzmmxlist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.toptitle_view);

		// This policy only logs disk and network access made on the main thread (penaltyLog), so
		// nothing is blocked; the request itself still runs on its own thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		tvTitle = (TextView) this.findViewById(R.id.title_text);
		tvTitle.setText("公益助梦明细");
		leftbtn = (Button) this.findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View button) {
				finish();
			}
		});
		rightbtn = (Button) this.findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		gxax = (Button) findViewById(R.id.gyzm_gxax);
		settings = this.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		// The number is read once at creation, so a later change to the stored phone is not seen
		// until the activity is recreated.
		final String phone = settings.getString("phone", "");
		gxax.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
				startActivity(intentPhone);
			}
		});
		listView = (MyListView) findViewById(R.id.listView);
		Intent intent= getIntent();
		// Precondition: the intent must carry extras holding a Serializable DonateVO under "show";
		// innervo must be set before initData, because getFirstVo reads the field.
		innervo =(DonateVO) intent.getExtras().getSerializable("show");
		initData(innervo);
	}

	private void initData(DonateVO innervo) {
		progress.show();
		// The request object is built on the main thread before the worker starts, so the worker
		// reads a field that is already filled.
		requestvo = getFirstVo();
		new Thread(new Runnable() {
			public void run() {
				DonateMxInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo, 
						DonateMxInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				// Views may only be touched on the main thread, so the result travels through
				// handler instead of being shown here.
				ShowAgy_GyzmmxActivity.this.handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Builds a call to "getDonateDetail" on "donateService" whose only parameter is the donation
	 * id turned into a string.
	 */
	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getDonateDetail");
		requestvo.setBeanName("donateService");
		List<Object> list = new ArrayList<Object>();
		String donateid = String.valueOf(innervo.getDonateId());
		list.add(donateid);
		requestvo.setParams(list);
		return requestvo;
	}
    class ItemClickEvent implements AdapterView.OnItemClickListener{
    	
    	/**
    	 * Row clicks are accepted but do nothing.
    	 */
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
    	}
    }
    private void showView(DonateMxInfo info){
    	ArrayList<STableRow> table = new ArrayList<STableRow>();
    	STableCell[] titles = new STableCell[3];
		// Screen width is split evenly across the three columns and the height is a fifteenth of
		// the screen; for example 1080x1920 gives cells 360 px wide and 128 px high.
		int width = getWindowManager().getDefaultDisplay().getWidth()
				/ titles.length;
		int height = getWindowManager().getDefaultDisplay().getHeight() / 15;
		titles[0] = new STableCell("捐赠人", width, height,
				0);
		titles[1] = new STableCell("捐赠物品", width, height,
				0);
		titles[2] = new STableCell("捐赠数量", width, height,
				0);
		table.add(new STableRow(titles));
		// Row 0 of the table is the header, so each result item i ends up as adapter row i + 1.
		for(int i = 0 ;i<info.getResult().size();i++){
			STableCell[] cells = {
					new STableCell(info.getResult().get(i).getName(),
							titles[0].width, height, 0),
					new STableCell(info.getResult().get(i).getDs().getStuffName(),
							titles[1].width, height, 0),
					new STableCell(String.valueOf(info.getResult().get(i).getDs().getStuffNum()),
							titles[2].width, height, 0),
			};
			table.add(new STableRow(cells));
		}
			GyzmTableAdapter tableAdapter = new GyzmTableAdapter(this, table);
			listView.setAdapter(tableAdapter);
			listView.setOnItemClickListener(new ItemClickEvent());
    }
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// The dialog is closed first, so it also goes away when the request returned null; in
			// that case nothing else is shown.
			progress.dismiss();
			if (msg.what == 1) {
				DonateMxInfo operInfo = (DonateMxInfo) msg.obj;
				if (operInfo != null) {
					if (operInfo.getResult() != null
							&& operInfo.getResult().size() > 0) {
						showView(operInfo);
					} else {
						Toast.makeText(ShowAgy_GyzmmxActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
}
