/*
 * Shows one activity's description, draws a QR code for the activity id and the stored user id,
 * and lets the user sign up. The AgyShowVO comes from the intent extras under "wrshow". The
 * sign-up button builds an addQrCode request for qrCodeService with getFirstVo and sends it
 * through HttpUtil.exchangJSON on a worker thread. The DcodeInfo reply returns to the UI thread
 * through handler, which closes the progress dialog and reports the outcome in a ButtonDailog.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.AgyShowVO;
import com.dream.sharedream.entity.DcodeInfo;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.ButtonDailog;
import com.dream.sharedream.view.SFProgrssDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;

public class DcodeScanActivity extends Activity {

	private AgyShowVO innervo;

	private TextView dcode_textshow;

	private ImageView dcode_bitmap;

	private Button dcode_subdcode;

	private int userid;

	private RequestMsgVO requestvo;

	private SharedPreferences settings;

	private SFProgrssDialog progress;

	/**
	 * Written by the worker thread and then set again by handler from the message.
	 */
	DcodeInfo operInfo;
	
	private TextView tvTitle;
	private Button leftbtn;
	private Button rightbtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dcodescan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.toptitle_view);
		// The logging policy is installed only above API level 13.
		if (Build.VERSION.SDK_INT > 13) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
		}

		settings = getSharedPreferences("zmkj", Activity.MODE_PRIVATE);
		// It is -1 when LoginActivity has saved no user id.
		userid = settings.getInt("userid", -1);

		dcode_textshow = (TextView) findViewById(R.id.dcode_textshow);
		dcode_bitmap = (ImageView) findViewById(R.id.dcode_bitmap);
		dcode_subdcode = (Button) findViewById(R.id.dcode_subdcode);
		
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("活动报名");
		
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);

		Intent intent = getIntent();
		// The caller must supply an AgyShowVO with a result under "wrshow", because the text, the
		// request and the QR code all read from it.
		innervo = (AgyShowVO) intent.getExtras().getSerializable("wrshow");
		dcode_textshow.setText("活动描述：" + innervo.getResult().getBrief());

		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);

		dcode_subdcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before the thread starts and dismissed in handler; the message is sent
				// even when the reply is null, so every click reaches the dismiss.
				progress.show();
				// The request is rebuilt on each click, with both ids passed as strings.
				requestvo = getFirstVo(String.valueOf(innervo.getResult().getActId()), String.valueOf(userid));
				new Thread(new Runnable() {
					@Override
					public void run() {
						operInfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr.do",requestvo, DcodeInfo.class);
						Message m = new Message();
						m.what = 1;
						m.obj = operInfo;
						handler.sendMessage(m);
					}
				}).start();
			}
		});
		
		Bitmap bmap;
		try {
			// Drawn once in onCreate from the same activity id and user id that the sign-up
			// request carries.
			bmap = Create2DCode(innervo.getResult().getActId(), userid);
			dcode_bitmap.setImageBitmap(bmap);
		} catch (WriterException e) {
			// If encoding fails, only a toast is shown and the image view keeps whatever the
			// layout gave it.
			Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			if (msg.what == 1) {
				operInfo = (DcodeInfo) msg.obj;
				// A null reply means the call failed, status 200 means success, and any other
				// status is reported as already signed up.
				if (operInfo == null) {
					ButtonDailog.showDialog("报名失败", DcodeScanActivity.this);
				} else if (operInfo.getStatus() == 200) {
					ButtonDailog.showDialog("报名成功", DcodeScanActivity.this);
				} else {
					ButtonDailog.showDialog("报名失败,你已经报过名了", DcodeScanActivity.this);
				}
			}
		}
	};

	@SuppressWarnings("unused")
	private char randomString() {
		String chars = "abcdefghijklmnopqrstuvwxyz";
		return chars.charAt((int) (Math.random() * 26));
	}

	/**
	 * Encodes the text resourceid + "+" + userid, e.g. 15 and 42 give "15+42", as a 400x400 QR
	 * code, then copies the BitMatrix into an ARGB_8888 bitmap of the size the matrix reports.
	 */
	public static Bitmap Create2DCode(int resourceid, int userid)
			throws WriterException {
		String str = resourceid + "+" + userid;
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, 400, 400);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become opaque black; unset ones stay 0, which is fully transparent
				// rather than white.
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because pixels is laid out row by row at index y*width+x.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Builds addQrCode on qrCodeService with params [activity id, user id], both as strings;
	 * String.valueOf returns a String argument unchanged.
	 */
	private RequestMsgVO getFirstVo(String resourceid,String userid){
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("addQrCode");
		requestvo.setBeanName("qrCodeService");
		List<Object> list = new ArrayList<Object>();
		list.add(resourceid);
		list.add(String.valueOf(userid));
		requestvo.setParams(list);
		return requestvo;
	}

}
