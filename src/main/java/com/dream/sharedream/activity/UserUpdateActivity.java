/*
 * Single-field text editor screen. It shows the label from extra "textname" and prefills the edit
 * box from extra "text". The confirm button returns the edited text under "returntext" with result
 * code 10. The back button returns RESULT_OK with no extras, so a caller can tell a cancel from an
 * edit by the code.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.sharedream.R;

public class UserUpdateActivity extends Activity implements OnClickListener {

	private Button leftbtn;
	private Button rightbtn;
	private TextView tvTitle;
	private TextView showtext;
	private EditText edttext;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.userupdate);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		
		showtext = (TextView)findViewById(R.id.user_showtext);
		edttext = (EditText)findViewById(R.id.user_text);
		Intent intent = getIntent();
		showtext.setText(intent.getStringExtra("textname"));
		edttext.setText(intent.getStringExtra("text"));
		// The "type" extra is kept in a field and is null when the caller sends none.
		type = intent.getStringExtra("type");
		
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("用户信息");
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				// An empty intent: nothing edited is passed back on this path.
				UserUpdateActivity.this.setResult(RESULT_OK, intent);
				UserUpdateActivity.this.finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setBackgroundColor(getResources().getColor(R.color.zbjcolor));
		rightbtn.setText("确定");
		rightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.putExtra("returntext", edttext.getText().toString());
				// Result code 10 together with "returntext" is the edited-value path.
				UserUpdateActivity.this.setResult(10, intent);
				UserUpdateActivity.this.finish();
				
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.right_btn:
			Intent intent = new Intent(this, UserImgCheckActivity.class);
			startActivityForResult(intent, 200);
			break;
		}
	}
	
}
