/*
 * Fills a detail screen from the AgyShowVO passed as the "wrshow" serializable extra. The name,
 * address, brief and picture come from its nested ActVO, while start and end come from the outer
 * object; the picture loads through the shared ImageLoader. The same object is passed on unchanged
 * to DcodeScanActivity when the sign-up button is tapped.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.AgyShowVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 活动详情: shows the activity passed as "wrshow"; the sign-up button opens DcodeScanActivity with it.
 */
public class ShowAgy_WrmxActivity extends Activity {

	private AgyShowVO innervo;
	private TextView tvTitle;
	private Button leftbtn;
	private Button rightbtn;
	private ImageView actPic;
	private TextView actName;
	private Button bm;
	private TextView startTime;
	private TextView endTime;
	private TextView address;
	private TextView brief;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reuses the listener class from ShowMainAgyActivity for this screen's picture load.
	 */
	private ImageLoadingListener animateFirstListener = new ShowMainAgyActivity.AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_wrmx_show);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);

		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("活动详情");
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);

		actPic = (ImageView) findViewById(R.id.wrmx_wrimglist);
		actName = (TextView) findViewById(R.id.wrmx_titletext);
		bm = (Button) findViewById(R.id.wrmx_bm);
		startTime = (TextView) findViewById(R.id.wrmx_starttime);
		endTime = (TextView) findViewById(R.id.wrmx_endtime);
		address = (TextView) findViewById(R.id.wrmx_address);
		brief = (TextView) findViewById(R.id.wrmx_brief);

		innervo = (AgyShowVO) getIntent().getExtras().getSerializable("wrshow");
		actName.setText(innervo.getResult().getActName());
		// Both dates are shown without their last six characters, so a 19-character value keeps
		// its first 13. A value shorter than six characters throws
		// StringIndexOutOfBoundsException.
		startTime.setText(innervo.getStart().substring(0, innervo.getStart().length() - 6));
		endTime.setText(innervo.getEnd().substring(0, innervo.getEnd().length() - 6));
		address.setText(innervo.getResult().getAddr());
		brief.setText(innervo.getResult().getBrief());

		// Radius 0 keeps square corners; no_pic is shown while loading, for an empty url and on
		// failure, and pictures are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Universal Image Loader keeps its first configuration and ignores later init calls, so
		// this call and the adapters' calls do not conflict.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(innervo.getResult().getActPic(), actPic, options, animateFirstListener);

		bm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowAgy_WrmxActivity.this, DcodeScanActivity.class);
				// innervo and its nested ActVO are both Serializable, so the whole object can
				// travel in the Intent.
				intent.putExtra("wrshow", innervo);
				startActivity(intent);
			}
		});
	}
}
