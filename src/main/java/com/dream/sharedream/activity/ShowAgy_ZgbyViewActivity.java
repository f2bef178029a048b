/*
 * Shows one screen with a custom title bar, a back button that closes it, a hidden right button,
 * and a background image loaded over the network through Universal Image Loader. All setup happens
 * in onCreate in a fixed order. The custom title feature is requested before setContentView and
 * the title layout is set after it. The image options are built and the loader initialised before
 * displayImage runs. Tapping the main area opens ShowAgy_ZgbyActivity and closes this screen.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 中国榜样查看
 *
 */
public class ShowAgy_ZgbyViewActivity extends Activity{
   private Button leftbtn;
   private Button rightbtn;
   private TextView tvTitle;
   private boolean isPrepared;
   private View zgby;
   private ImageView imageView;

   protected ImageLoader imageLoader = ImageLoader.getInstance();
   DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new ShowMainAgyActivity.AnimateFirstDisplayListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	setContentView(R.layout.showagy_zgbyshow);
	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.toptitle_view);
	// On API levels above 13, disk and network access on the main thread is reported to the log
	// only; penaltyLog does not stop the app.
	if (android.os.Build.VERSION.SDK_INT > 13) { 
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
	detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build(); 
	StrictMode.setThreadPolicy(policy); 
	}
	
	tvTitle=(TextView)findViewById(R.id.title_text);
	tvTitle.setText("中国榜样");
	// The same no_pic drawable covers loading, an empty URI and failure. A RoundedBitmapDisplayer
	// radius of 0 leaves the corners square.
	options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.no_pic)
	.showImageForEmptyUri(R.drawable.no_pic)
	.showImageOnFail(R.drawable.no_pic) 
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true) 
	.displayer(new RoundedBitmapDisplayer(0))
	.build();
	// ImageLoader is a shared singleton, so it has to be initialised here before displayImage
	// below can be used.
	imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	//返回点击事件
		leftbtn=(Button)findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowAgy_ZgbyViewActivity.this.finish();	
			}
		});
		
		
		//隐藏右侧按钮
		rightbtn=(Button)findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);
		
		//中国榜样点击事件
		zgby=findViewById(R.id.zgby_main);
		zgby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ShowAgy_ZgbyViewActivity.this,ShowAgy_ZgbyActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from the next screen
				// skips it.
				finish();
			}
		});
		
		//背景图
		imageView = (ImageView)findViewById(R.id.zgby_bcground);
		imageLoader.displayImage("http://203.0.113.10:8080/dream/STATIC_PIC/cmPage.png",imageView, options, animateFirstListener);
		}
		
	}
