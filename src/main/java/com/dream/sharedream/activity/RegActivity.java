/*
 * Registers a new account: the user types a name, a password twice, and copies a four-digit code
 * shown on a button, and the form is checked locally before anything is sent. regin runs
 * validateEmpty, builds a userReg request for userService from the checked name and password, and
 * performs the HTTP exchange on a new thread. handler receives the UserInfo on the main thread. A
 * status of 200 stores the credentials, phone and user id in the "zmkj" preferences and moves to
 * ShowMainActivity, while a null reply or any other status shows a failure dialog.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.UserInfo;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.ButtonDailog;
import com.dream.sharedream.view.SFProgrssDialog;

import java.util.ArrayList;
import java.util.List;

public class RegActivity extends Activity{
	private Button yzmshow,reg;
	private EditText regname,regpassword,regpasswordconf,yzm;
	/**
	 * Filled by validateEmpty only once the code matches, and read later by getFirstVo and
	 * saveSettings.
	 */
	private String name,password,passwordconf;
	private Button leftbtn,rightbtn;
	private TextView tvTitle;
	private UserInfo userinfo;
	private RequestMsgVO requestvo;
	private SharedPreferences settings;
	private SFProgrssDialog progress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main_reg);
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		// This policy only logs disk and network access on the main thread; penaltyLog does not
		// stop the access.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().
	             detectDiskReads().
	             detectDiskWrites().
	             detectNetwork().   // or .detectAll() for all detectable problems
	             penaltyLog().
	             build());       
		 regname = (EditText) findViewById(R.id.reg_username);
		 regpassword = (EditText) findViewById(R.id.reg_password);
		 regpasswordconf = (EditText) findViewById(R.id.reg_passwordconf);
		 yzm = (EditText) findViewById(R.id.reg_yzm);
		 yzmshow = (Button) findViewById(R.id.reg_yzmshow);
		 reg = (Button) findViewById(R.id.reg_reg);
		 settings = getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		 progress = SFProgrssDialog.createProgrssDialog(this);
		 progress.setCanceledOnTouchOutside(false);
		// initialAction needs yzmshow and reg, which are looked up just above, and it shows the
		// first code.
		initialAction();		 
		 tvTitle = (TextView)findViewById(R.id.title_text);
			tvTitle.setText("注册");
			leftbtn = (Button)findViewById(R.id.left_btn);
			leftbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View button) {
					RegActivity.this.finish();
				}
			});
			rightbtn = (Button)findViewById(R.id.right_btn);
			rightbtn.setVisibility(View.GONE);
		 
	}
	
	protected void initialAction() {
		//生成随机数 
		yzmshow.setText(String.valueOf(Math.random()).substring(2,6));
		reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				regin();
			}
		});
		yzmshow.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Tapping the code replaces it with a fresh one, so a code typed earlier no longer
				// matches.
				yzmshow.setText(String.valueOf(Math.random()).substring(2,6));
			}
		});
		
	 }
	 private void regin(){
		 // validateEmpty returns false only when every check passed, so only then is the request
		 // sent.
		 if(!validateEmpty()){
			 progress.show();
			 // The request is built here on the main thread, before the worker starts, from the
			 // fields validateEmpty has just filled.
			 requestvo = getFirstVo();
			  new Thread(new Runnable() {  
					            
		                    @Override  
		                    public void run() {  
		                    	UserInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,UserInfo.class); 
		                		Message m = new Message();     
		                		m.what = 1;    
		                		m.obj = operInfo;     
		                		handler.sendMessage(m);    
		                    }  
		                }).start(); 
		 }
	 }
	 private Handler handler = new Handler() {     
     		
		        @Override     
		        public void handleMessage(Message msg) {     
		        	progress.dismiss();
		        	// A null reply means the exchange produced no UserInfo; it gets the same
		        	// dialog as a rejected one.
		        	if(msg.obj==null){
		        		progress.dismiss();
			       	    ButtonDailog.showDialog("登录失败", RegActivity.this);
		        	}else{
		        	 userinfo =	(UserInfo)msg.obj;
		            if (msg.what == 1) {  
		            	// 200 is the only status treated as success; saveSettings commits before
		            	// the next screen starts, and finish removes this form from the back
		            	// stack.
		            	if(200 ==userinfo.getStatus()){
		            		saveSettings();
			            	Intent intent = new Intent(RegActivity.this,ShowMainActivity.class);
			            	startActivity(intent);
			            	RegActivity.this.finish();
		            	}else{
		            		ButtonDailog.showDialog("登录失败", RegActivity.this);
		            	}
		            } 
		        	}
		        }  
		    };  
	 private boolean validateEmpty(){
		 boolean isempty = true;
		 // Inputs are trimmed before checking, so spaces alone count as empty. The checks run in a
		 // fixed order and stop at the first failure, each with its own dialog: code, empty name,
		 // empty password, length, then confirmation.
		 if(!(yzmshow.getText().toString().trim()).equals(yzm.getText().toString().trim())){
			 ButtonDailog.showDialog("验证码错误", this);
		 }else{
			 name = regname.getText().toString().trim();
			 password = regpassword.getText().toString().trim();
			 passwordconf = regpasswordconf.getText().toString().trim();
			 if("".equals(name)){
				 ButtonDailog.showDialog("请输入用户名", this);
			 }else if("".equals(password)){
				 ButtonDailog.showDialog("请输入密码", this);
			 }else if(6>password.length()){
				 ButtonDailog.showDialog("密码长度不能低于6位", this);
			 }else if(!password.equals(passwordconf)){
				 ButtonDailog.showDialog("密码不一致", this);
			 }else{
				 isempty = false;
			 }
		 }
		 return isempty;
	 }
	 private void saveSettings() {
			SharedPreferences.Editor editor = settings.edit();
			// The password is stored as typed, while phone and userid are read from the reply's
			// result.
			editor.putString("password", password);
			editor.putString("username", name);
			editor.putString("phone", userinfo.getResult().getPhone());
			editor.putInt("userid", userinfo.getResult().getUser().getUserId());
			// commit writes synchronously and returns only after the values are stored.
			editor.commit();
		}
	 private RequestMsgVO getFirstVo(){
			RequestMsgVO requestvo = new RequestMsgVO();
			requestvo.setMethod("userReg");
			requestvo.setBeanName("userService");
			List<Object> l = new ArrayList<Object>();
			// Only name and password are sent, in that order; the code and the confirmation stay
			// local.
			l.add(name);
			l.add(password);
			requestvo.setParams(l);
			return requestvo;
		}
}
