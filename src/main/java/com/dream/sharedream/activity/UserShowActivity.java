/*
 * Loads the signed-in user's profile from the server, shows it, lets the user pick a new head
 * picture through UserImgCheckActivity, and submits edits when the right title button is pressed.
 * Both the load and the save run their HTTP exchange on a new thread. Each posts a Message to
 * handler: what 1 for the load reply, what 2 for the save reply. The handler runs on the main
 * thread, dismisses the progress dialog and updates the views or shows a toast. The field url is
 * shared by the load, the picture result and the submit.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.RequestUserVO;
import com.dream.sharedream.entity.UserShowInfo;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.SFProgrssDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UserShowActivity extends Activity implements OnClickListener {

	private Button leftbtn;
	private Button rightbtn;
	private TextView tvTitle;
	private SharedPreferences settings;
	/**
	 * Read from the "zmkj" preferences in onCreate. It is -1 when no id is stored, and that -1 is
	 * then sent as it stands in both requests.
	 */
	private int userid;
	private ImageView head_pic;
	private TextView nick_name;
	private TextView real_name;
	private TextView brief;
	private FrameLayout frhead_pic;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Head picture address. It is set from the loaded profile, replaced by a picture chosen in
	 * UserImgCheckActivity, and sent as headPic on submit.
	 */
	private String url;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SFProgrssDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.usershow);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		settings = getSharedPreferences("zmkj", MODE_PRIVATE);
		userid = settings.getInt("userid", -1);
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("用户信息");
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserShowActivity.this.finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setBackgroundColor(getResources().getColor(R.color.zbjcolor));
		rightbtn.setText("提交");
		rightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
				
			}
		});
		// initFrame must run before initData, because the handler writes into the views it looks
		// up. options is built after initData but is still ready in time: the handler runs on this
		// main thread, so it cannot handle the reply until onCreate returns.
		initFrame();
		initData();
		// no_pic stands in while an image loads, when the address is empty and when loading fails.
		// Images are cached in memory and on disk, and RoundedBitmapDisplayer(90) rounds them with
		// a 90-pixel corner radius.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic)
		.showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(90)).build();
		
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.frzmkj_head_pic:
			Intent intent = new Intent(this, UserImgCheckActivity.class);
			intent.putExtra("url", url);
			// Request code 200 is matched in onActivityResult.
			startActivityForResult(intent, 200);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// Only result code 10 carries a new picture, as a "url" string and a parcelled
			// "bitmap". The bitmap is shown at once, then the url goes through the image loader
			// with the rounded options. Any other result keeps the old url, so a later submit
			// sends the old picture.
			if (10 == resultCode) {
				url = data.getStringExtra("url");
				Bitmap bt = data.getParcelableExtra("bitmap");
				head_pic.setImageBitmap(bt); 
				imageLoader.displayImage(url, head_pic, options, animateFirstListener);
			}
			break;
		}
	}
	
	private void initFrame() {
		head_pic = (ImageView)findViewById(R.id.zmkj_head_pic);
		nick_name = (TextView)findViewById(R.id.zmkj_nick_name);
		real_name = (TextView)findViewById(R.id.zmkj_real_name);
		brief = (TextView)findViewById(R.id.zmkj_brief);
		
		frhead_pic = (FrameLayout)findViewById(R.id.frzmkj_head_pic);
		frhead_pic.setOnClickListener(this);
	}

	private void initData() {
		// The handler dismisses this dialog for every message, whether the exchange succeeded or
		// not.
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestvo = getFirstVo();
				UserShowInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr.do", requestvo,
						UserShowInfo.class);
				// what 1 marks the profile reply. obj is whatever exchangJSON returned, and a null
				// reply makes the handler show a toast.
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Builds the load request. For example, userid 7 gives method userInfo, bean userService and
	 * params ["7"].
	 */
	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("userInfo");
		requestvo.setBeanName("userService");
		List<Object> list = new ArrayList<Object>();
		list.add(String.valueOf(userid));
		requestvo.setParams(list);
		return requestvo;
	}
	
	private void updateUserInfo() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestUserVO requestvo = new RequestUserVO();
				requestvo.setMethod("userEdit");
				requestvo.setBeanName("userService");
				List<Object> list = new ArrayList<Object>();
				// Fields are sent as a comma-separated list of key,value pairs
				StringBuffer sb = new StringBuffer();
				// Example of the parameter string: "userId,7,nickName,Tom,brief,hi". A field that
				// is null or empty is left out together with its key. A comma typed in a value goes as
				// a full-width one, so the pairs stay in place.
				sb.append("userId,"+userid);
				if(nick_name.getText()!= null && nick_name.getText().length()>0){
					sb.append(",nickName,"+nick_name.getText().toString().replace(",", "，"));
				}
				if(real_name.getText()!= null && real_name.getText().length()>0){
					sb.append(",realName,"+real_name.getText().toString().replace(",", "，"));
				}
				if(url!= null && url.length()>0){
					// The picture address is appended without the comma replacement used for the
					// typed fields.
					sb.append(",headPic,"+url);
				}
				if(brief.getText()!= null && brief.getText().length()>0){
					sb.append(",brief,"+brief.getText().toString().replace(",", "，"));
				}
				list.add(sb.toString());
				// The params go as the single joined string.
				requestvo.setParams(sb.toString());
				UserShowInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr/Edit.do", requestvo,
						UserShowInfo.class);
				Message m = new Message();
				// what 2 marks the save reply.
				m.what = 2;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();
	}

	
	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views with results from the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			if(msg.what == 1){
				UserShowInfo operInfo = (UserShowInfo) msg.obj;
				// On a null reply or a null result the fields keep their text and a short toast
				// appears.
				if (operInfo != null && (operInfo.getResult() != null)) {
					nick_name.setText(operInfo.getResult().getUser().getNickName());
					real_name.setText(operInfo.getResult().getUser().getRealName());
					brief.setText(operInfo.getResult().getUser().getBrief());
					url = operInfo.getResult().getUser().getHeadPic();
					imageLoader.displayImage(url, head_pic, options, animateFirstListener);
				}else{
					Toast.makeText(UserShowActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
				}
			}else if(msg.what == 2){
				UserShowInfo operInfo = (UserShowInfo) msg.obj;
				// Success is judged only by a non-null result in the reply.
				if (operInfo != null && operInfo.getResult() != null) {
					Toast.makeText(UserShowActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(UserShowActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	RequestMsgVO requestvo;


	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener in the process and guarded by a synchronized
		 * list. An address fades in over 500 only the first time it loads, and later loads show it
		 * without animation. A failed load (null bitmap) is not recorded, so a retry still fades.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
