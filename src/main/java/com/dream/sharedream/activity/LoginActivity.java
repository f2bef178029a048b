/*
 * Logs a user in through the remote userService and, on success, saves the credentials and opens
 * ShowMainActivity. login checks both fields with validateEmpty, builds a userLogin request in
 * getFirstVo and runs HttpUtil.exchangJSON on a worker thread. The UserInfo reply returns to the
 * UI thread through handler. A status of 200 makes saveSettings write the username, password,
 * phone, user id and AUTO_LOGIN into the "zmkj" preferences, which initialData reads on a later
 * start to fill the fields and log in without a tap.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.UserInfo;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.ButtonDailog;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity{

	private SharedPreferences settings;

	private CheckBox check;

	private EditText usernameText = null;

	private EditText pswText = null;

	private Button login;
	
	/**
	 * Trimmed text set by validateEmpty; saveSettings stores these, while getFirstVo sends the
	 * untrimmed field text.
	 */
	private String username;
	
	private String psw;
	
	private RequestMsgVO requestvo;

	private TextView reg;

	private SFProgrssDialog progress;
	
	private UserInfo userinfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_login);

		usernameText = (EditText) findViewById(R.id.username);
		pswText = (EditText) findViewById(R.id.password);
		
		login = (Button) findViewById(R.id.login);
		reg = (TextView) findViewById(R.id.reg);
		reg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		reg.getPaint().setAntiAlias(true);

		settings = getSharedPreferences("zmkj", Activity.MODE_PRIVATE);
		
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		
		// initialData runs before initialAction, so an automatic login starts before the buttons
		// have listeners.
		initialData();
		initialAction();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			// A null reply counts as a failed login whatever msg.what is.
			if(msg.obj == null){
				progress.dismiss();
				ButtonDailog.showDialog("登录失败", LoginActivity.this);
				return ;
			}else{
				userinfo = (UserInfo)msg.obj;
				if(msg.what==1){
					if(200==userinfo.getStatus()){
						// Saved before leaving, so the next MainStartActivity launch finds
						// AUTO_LOGIN set and skips this screen.
						saveSettings(userinfo.getResult().getPhone());
						Intent intent = new Intent(LoginActivity.this, ShowMainActivity.class);
						startActivity(intent);
						finish();
					}else{
						ButtonDailog.showDialog("登录失败", LoginActivity.this);
					}
				}	
			}
		}
	};

	protected void initialData() {
		// AUTO_LOGIN is only set by saveSettings after a successful login.
		boolean autosave = settings.getBoolean("AUTO_LOGIN", false);
		if (autosave) {
			String pswstr = settings.getString("password", "");
			// An empty saved password leaves the field blank, and validateEmpty then stops the
			// automatic login with a prompt.
			if (pswstr != null && pswstr.length() > 0) {
				pswText.setText(pswstr);
			}
			usernameText.setText(settings.getString("username", ""));
			login();
		}
	}

	protected void initialAction() {
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(intent);
			}
		});
		
		
	}
	
	private void login(){
		// validateEmpty returns true after it has already shown the prompt for a blank field, so
		// login only has to stop.
		if(validateEmpty()){
			return ;
		}
		progress.show();
		requestvo = getFirstVo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr.do",requestvo, UserInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}


	/**
	 * 非空验证
	 * @return
	 */
	private boolean validateEmpty(){
		boolean isempty = true;
		username = usernameText.getText().toString().trim();
		psw = pswText.getText().toString().trim();
		// Only the first empty field is reported, and because of trim, input made only of spaces
		// counts as empty.
		if ("".equals(username)) {
			ButtonDailog.showDialog("请输入用户名", this);
			isempty = true;
		} else if ("".equals(psw)) {
			ButtonDailog.showDialog("请输入密码", this);
			isempty = true;
		} else {
			isempty = false;
		}
		
		return isempty;
	}
	
	private void saveSettings(String phone){
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("password", psw);
		editor.putString("username", username);
		editor.putString("phone", phone);
		editor.putBoolean("AUTO_LOGIN", true);
		// userinfo is the reply that handler set just before this call, so the user id comes from
		// the same login response.
		editor.putInt("userid", userinfo.getResult().getUser().getUserId());
		// commit writes synchronously on the UI thread, and its boolean result is ignored.
		editor.commit();
	}

	private RequestMsgVO getFirstVo(){
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("userLogin");
		requestvo.setBeanName("userService");
		List<Object> list = new ArrayList<Object>();
		// Sends the raw field text, not the trimmed username and psw, e.g. " bob " goes with its
		// spaces.
		list.add(usernameText.getText().toString());
		list.add(pswText.getText().toString());
		requestvo.setParams(list);
		return requestvo;
	}

}
