/*
 * Reads the saved user id and the passed resource id in onCreate, hands both to
 * DcodeScanActivity.Create2DCode and shows the returned bitmap; the cancel button only closes the
 * screen.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.google.zxing.WriterException;

/**
 * Shows the QR code of the activity "resourceid" for the saved user, made as in DcodeScanActivity.
 */
public class DcodeListShowActivity extends Activity {

	private ImageView dcode_bitmap;
	private Button cansel;
	private SharedPreferences settings;
	private int userid;
	private int resourceid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.decodeshow);

		settings = getSharedPreferences("zmkj", Activity.MODE_PRIVATE);
		// With no saved login -1 is used, and with no "resourceid" extra -100; neither value is
		// checked before the code is drawn.
		userid = settings.getInt("userid", -1);
		resourceid = getIntent().getIntExtra("resourceid", -100);

		dcode_bitmap = (ImageView) findViewById(R.id.dcode_bitmap);
		cansel = (Button) findViewById(R.id.decode_canselbtn);
		cansel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A WriterException from the generator leaves the image empty and shows a short toast.
		try {
			dcode_bitmap.setImageBitmap(DcodeScanActivity.Create2DCode(resourceid, userid));
		} catch (WriterException e) {
			Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show();
		}
	}
}
