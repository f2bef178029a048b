/*
 * Shows a locally stored photo at full screen width with a text box under it, and on tapping
 * upload sends the photo's url, the typed text and the saved user id to the server as an addDream
 * call to dreamService. onCreate reads the user id from the "zmkj" preferences. initFrame then
 * sizes the image and wires the upload button, and initData takes the url from the launching
 * Intent and loads the bitmap. The upload runs the HTTP exchange on a new thread and hands the
 * parsed PhotoShowInfo back through handler, which closes the progress dialog and opens
 * ShowMainActivity only when the server reports ok.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.PhotoShowInfo;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.SFProgrssDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoCommentActivity extends Activity {
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
	private Button leftbtn,rightbtn,upload;
	private TextView tvTitle;
	private EditText textcomment;
	private ImageView photocomment;
	/**
	 * The bitmap is always read from this fixed location in initData, not from anything in the
	 * Intent.
	 */
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private String url;
	RequestMsgVO requestvo;
	private SFProgrssDialog progress;
	private SharedPreferences settings;
	private int userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature has to come before setContentView or Android refuses the custom
		 // title; setFeatureInt afterwards swaps in the shared top title layout.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_comment);
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		 settings = getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		 // Falls back to -1 when no user id has been saved, and that -1 is then sent as the string
		 // "-1".
		 userid = settings.getInt("userid", -1);
		 progress = SFProgrssDialog.createProgrssDialog(this);
		 progress.setCanceledOnTouchOutside(false);
		 tvTitle = (TextView)findViewById(R.id.title_text);
			tvTitle.setText("梦想上传");
			leftbtn = (Button)findViewById(R.id.left_btn);
			leftbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View button) {
					PhotoCommentActivity.this.finish();
				}
			});
		rightbtn = (Button)findViewById(R.id.right_btn);
		rightbtn.setBackgroundColor(getResources().getColor(R.color.zbjcolor));
		rightbtn.setVisibility(View.GONE);
		// initFrame must run before initData, because initData puts the bitmap into the
		// photocomment view that initFrame looks up.
		initFrame();
		initData();
		
	}
	/**
	 *通过Uri传递图像信息以供Activity操作图像 
	 *@Nullable
	 * */
	private Bitmap decodeUriAsBitmap(Uri uri){
 	    // Returns null when the stream cannot be opened or read, and decodeStream also yields null
 	    // for data it cannot decode, so a missing or unreadable file gives null here.
 	    Bitmap bitmap = null;
	 	     try {
			 	      InputStream in = this.getContentResolver().openInputStream(uri);
			 	      bitmap = BitmapFactory.decodeStream(in);
			 	      in.close();
			     } catch (IOException e) {
			 	      e.printStackTrace();
			 	      return null;
			     }
		     return bitmap;
	}

	 private void initFrame() {

			photocomment =(ImageView) findViewById(R.id.photocmment_image);
			FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) photocomment.getLayoutParams(); //取图片控件当前的布局参数
			linearParams.width = getWindowManager().getDefaultDisplay().getWidth();// 宽度设为屏幕宽度
			// For a 1080-pixel-wide display the view becomes 1080 by 810, a 4:3 frame.
			linearParams.height =getWindowManager().getDefaultDisplay().getWidth()*3/4;// 高度设为宽度的3/4
			photocomment.setLayoutParams(linearParams);
			textcomment = (EditText)findViewById(R.id.photocmment_edt);
			upload = (Button)findViewById(R.id.photocmment_upload);
			upload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The dialog stays up until handler dismisses it, and touching outside does
					// not close it.
					progress.show();
					  new Thread(new Runnable() {  
         		            
		                    @Override  
		                    public void run() {  
		                    	// The request is built on the worker thread at tap time, so it
		                    	// carries whatever text is in the box at that moment.
		                    	RequestMsgVO requestvo = getFirstVo();
		                    	PhotoShowInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,PhotoShowInfo.class); 
		                		Message m = new Message();     
		                		m.what = 1;    
		                		m.obj = operInfo;     
		                		// The result, null included, goes back to the main thread through
		                		// handler, since views may only be changed there.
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
	 	            	PhotoShowInfo pinfo = (PhotoShowInfo)msg.obj;
	 	            	// Only a non-null reply whose result status equals ok in any letter case
	 	            	// opens the main screen with the photo extra set to 1; any other reply
	 	            	// just closes the dialog and leaves this screen as it is.
	 	            	if(pinfo != null && pinfo.getResult() != null && pinfo.getResult().getStatus().equalsIgnoreCase("ok")){
		 	            	Intent intent =new Intent(PhotoCommentActivity.this,ShowMainActivity.class);
		 	            	intent.putExtra("photo", 1);
		 	            	startActivity(intent);
	 	            	}
	 	            }  
	 	        }  
	 	    };  
	 private void initData(){
		 url = getIntent().getStringExtra("url");
		 // The url from the Intent is only kept for the upload; the picture shown always comes
		 // from imageUri.
		 Bitmap bitmap = decodeUriAsBitmap(imageUri);
	 	 photocomment.setImageBitmap(bitmap);
	 }
	 private RequestMsgVO getFirstVo(){
			RequestMsgVO requestvo = new RequestMsgVO();
			requestvo.setMethod("addDream");
			requestvo.setBeanName("dreamService");
			List<Object> l = new ArrayList<Object>();
			// The list order is url, then comment text, then the user id as a string.
			l.add(url);
			l.add(textcomment.getText().toString());
			l.add(String.valueOf(userid));
			requestvo.setParams(l);
			return requestvo;
		}
}
