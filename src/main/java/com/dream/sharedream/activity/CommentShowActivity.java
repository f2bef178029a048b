/*
 * Form for posting one comment on the resource named by the "resourceid" and "flag" extras, signed
 * with the userid kept under "zmkj" preferences. Submit builds an addComment request from the
 * typed text and sends it on a background thread. handler, on the UI thread, closes the form with
 * result code 10 when the server answers status 200; otherwise it shows a failure toast and leaves
 * the form open. Cancel closes with code 20.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.ResultInfo;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.List;

public class CommentShowActivity extends Activity {

	private Button cansel;
	private Button submit;
	private EditText edttext;
	private SharedPreferences settings;
	private int userid;
	private RequestMsgVO requestvo;
	private SFProgrssDialog progress;
	private int resourceid;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commentshow);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
				detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());

		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		settings = this.getSharedPreferences("zmkj", MODE_PRIVATE);
		// -1 is sent as the user id when no id has been stored.
		userid = settings.getInt("userid", -1);
		cansel = (Button) findViewById(R.id.comment_cansel);
		submit = (Button) findViewById(R.id.comment_pl);
		edttext = (EditText) findViewById(R.id.comment_edt);
		Intent intent = this.getIntent();
		resourceid = intent.getIntExtra("resourceid", -100);
		flag = intent.getIntExtra("flag", -100);
		cansel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
				Intent data = new Intent();
				CommentShowActivity.this.setResult(20, data);
				CommentShowActivity.this.finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
				progress.show();

				// Built on the UI thread at click time, so it carries the text as it is at that
				// moment, not what is typed while the request runs.
				requestvo = getFirstVo();
				new Thread(new Runnable() {
					public void run() {
						ResultInfo operInfo = HttpUtil
								.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,
										ResultInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = operInfo;
						handler.sendMessage(m);
					}
				}).start();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			if (msg.what == 1) {
				ResultInfo operInfo = (ResultInfo) msg.obj;
				// A null reply and any status other than 200 are both treated as failure.
				if (null != operInfo && operInfo.getStatus() == 200) {
					Intent data = new Intent();
					// Code 10 is what makes CommentActivity reload its first page.
					CommentShowActivity.this.setResult(10, data);
					CommentShowActivity.this.finish();
				} else {
					Toast.makeText(CommentShowActivity.this, "评论失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("addComment");
		requestvo.setBeanName("commentService");
		List<Object> list = new ArrayList<Object>();
		// Order sent is text, resourceid, flag, userid; this differs from getCommByResId, which
		// puts flag first.
		list.add(edttext.getText().toString());
		list.add(String.valueOf(resourceid));
		list.add(String.valueOf(flag));
		list.add(String.valueOf(userid));
		requestvo.setParams(list);
		return requestvo;
	}
}
