/*
 * Shows up to three video sections, each with up to two thumbnails and titles, fetched once from a
 * server when the activity is created. onCreate sets up the title bar, image loader and progress
 * dialog, then initFrame binds views and listeners, and initData fetches the data on a background
 * thread and hands the parsed XrrsShowInfo to handler on the main thread. handler stores the
 * response in operInfo and fills the screen through showData; every click listener reads operInfo
 * and does nothing while it is still null. Tapping a thumbnail opens VideoViewActivity with a
 * VideoInfo for that slot, and tapping a section's more view opens ShowAgy_XrrsMoreActivity for
 * that section's video type.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.XrrsShowInfo;
import com.dream.sharedream.entity.XrrsShowVO;
import com.dream.sharedream.entity.XrrsVideoVO;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.SFProgrssDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qcloud.player.CallBack;
import com.qcloud.player.PlayerConfig;
import com.qcloud.player.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 该类用来显示各个栏目中的视频和视频栏目的跳转
 */
public class ShowAgy_XrrsActivity extends Activity implements View.OnClickListener {
	private SFProgrssDialog progress;
	private TextView titlet1;
	private TextView titlet2;
	private TextView titlet3;
	private ImageView imgt11;
	private ImageView imgt12;
	private ImageView imgt21;
	private ImageView imgt22;
	private ImageView imgt31;
	private ImageView imgt32;
	private TextView text11;
	private TextView text12;
	private TextView text21;
	private TextView text22;
	private TextView text31;
	private TextView text32;
	private TextView more1;
	private TextView more2;
	private TextView more3;
	/**
	 * Written only by handler on the main thread and read by every click listener, so clicks
	 * before the response arrives, or after a null response, are ignored.
	 */
	private XrrsShowInfo operInfo;
	private RequestMsgVO requestvo;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView xrrs_type1more;
	private TextView xrrs_type2more;
	private TextView xrrs_type3more;
	/**
	 * Shares one static list of already shown image URIs across all instances of this activity.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private TextView tvTitle;
	private Button leftbtn;
	private Button rightbtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set with setFeatureInt after it, so these three calls must stay in this
		// order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_xrrs_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.toptitle_view);
		// Only logs disk and network access on the main thread (penaltyLog), so a violation shows
		// in the log and nothing is stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		tvTitle = (TextView) findViewById(R.id.title_text);
		tvTitle.setText("戏如人生");
		leftbtn = (Button) findViewById(R.id.left_btn);
		leftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				ShowAgy_XrrsActivity.this.finish();

			}
		});
		rightbtn = (Button) findViewById(R.id.right_btn);
		rightbtn.setVisibility(View.GONE);
		// Each thumbnail shows the no_pic drawable while loading, for an empty URI and on failure,
		// and loaded images are cached in memory and on disk; the rounded displayer is given a
		// corner radius of 0.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		// The dialog must exist before initData, which shows it, and before handler, which
		// dismisses it.
		progress = SFProgrssDialog.createProgrssDialog(this);
		progress.setCanceledOnTouchOutside(false);
		initFrame();
		initData();
		// The callback is registered on PlayerConfig.g() only after init has been called.
		PlayerConfig.init(getApplicationContext(), "123456");
		PlayerConfig.g().registerCallback(callBack);
	}

	/**
	 * Binds the three section titles, their more views, six thumbnails and six captions; names end
	 * in section then position, so imgt21 is section 2, first video. All thumbnails use this
	 * activity's onClick, which tells them apart by view id.
	 */
	private void initFrame() {
		titlet1 = (TextView) findViewById(R.id.xrrs_type1);
		titlet2 = (TextView) findViewById(R.id.xrrs_type2);
		titlet3 = (TextView) findViewById(R.id.xrrs_type3);
		more1 = (TextView) findViewById(R.id.xrrs_type1more);
		more2 = (TextView) findViewById(R.id.xrrs_type2more);
		more3 = (TextView) findViewById(R.id.xrrs_type3more);

		imgt11 = (ImageView) findViewById(R.id.xrrs_videoPic11);
		imgt12 = (ImageView) findViewById(R.id.xrrs_videoPic12);
		imgt21 = (ImageView) findViewById(R.id.xrrs_videoPic21);
		imgt22 = (ImageView) findViewById(R.id.xrrs_videoPic22);
		imgt31 = (ImageView) findViewById(R.id.xrrs_videoPic31);
		imgt32 = (ImageView) findViewById(R.id.xrrs_videoPic32);
		imgt11.setOnClickListener(this);
		imgt12.setOnClickListener(this);
		imgt21.setOnClickListener(this);
		imgt22.setOnClickListener(this);
		imgt31.setOnClickListener(this);
		imgt32.setOnClickListener(this);

		text11 = (TextView) findViewById(R.id.xrrs_t11);
		text12 = (TextView) findViewById(R.id.xrrs_t12);
		text21 = (TextView) findViewById(R.id.xrrs_t21);
		text22 = (TextView) findViewById(R.id.xrrs_t22);
		text31 = (TextView) findViewById(R.id.xrrs_t31);
		text32 = (TextView) findViewById(R.id.xrrs_t32);

		xrrs_type1more = (TextView) findViewById(R.id.xrrs_type1more);
		xrrs_type2more = (TextView) findViewById(R.id.xrrs_type2more);
		xrrs_type3more = (TextView) findViewById(R.id.xrrs_type3more);

		// Passes the video type of the first video in section 1 as a string under the key
		// "vediotype". Sections 2 and 3 below use result indices 1 and 2 the same way. A section
		// that did not come, or came without a video, opens nothing.
		xrrs_type1more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (operInfo == null || operInfo.getResult() == null || operInfo.getResult().size() <= 0
						|| operInfo.getResult().get(0).getVideo().size() <= 0) {
					return;
				}
				Intent intent = new Intent(ShowAgy_XrrsActivity.this, ShowAgy_XrrsMoreActivity.class);
				Bundle bd = new Bundle();
				intent.putExtra("vediotype",
						String.valueOf(operInfo.getResult().get(0).getVideo().get(0).getVideoType()));
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		xrrs_type2more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (operInfo == null || operInfo.getResult() == null || operInfo.getResult().size() <= 1
						|| operInfo.getResult().get(1).getVideo().size() <= 0) {
					return;
				}
				Intent intent = new Intent(ShowAgy_XrrsActivity.this, ShowAgy_XrrsMoreActivity.class);
				intent.putExtra("vediotype",
						String.valueOf(operInfo.getResult().get(1).getVideo().get(0).getVideoType()));
				startActivity(intent);

			}
		});
		xrrs_type3more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (operInfo == null || operInfo.getResult() == null || operInfo.getResult().size() <= 2
						|| operInfo.getResult().get(2).getVideo().size() <= 0) {
					return;
				}
				Intent intent = new Intent(ShowAgy_XrrsActivity.this, ShowAgy_XrrsMoreActivity.class);
				intent.putExtra("vediotype",
						String.valueOf(operInfo.getResult().get(2).getVideo().get(0).getVideoType()));
				startActivity(intent);
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the activity
	 * (the main thread) and may touch views. The dialog is dismissed first on every message,
	 * whatever the outcome. A response is only displayed when its status is 200 and its result
	 * list is non-empty, which showData needs because it reads index 0 without a check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			progress.dismiss();
			if (msg.what == 1) {
				operInfo = (XrrsShowInfo) msg.obj;
				if (operInfo != null) {
					if (200 != operInfo.getStatus()) {
						Toast.makeText(ShowAgy_XrrsActivity.this, "加载错误", Toast.LENGTH_SHORT).show();
					} else if (operInfo.getResult() == null || operInfo.getResult().size() <= 0) {
						Toast.makeText(ShowAgy_XrrsActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
					} else {
						showData(operInfo);
					}
				}
			}
		}
	};

	/**
	 * The request runs on a new thread so the network call stays off the main thread. requestvo is
	 * assigned before the thread starts, and the thread's local operInfo hides the field: the
	 * response reaches the field only through the message, with what set to 1.
	 */
	private void initData() {
		progress.show();
		requestvo = getFirstVo();

		new Thread(new Runnable() {
			@Override
			public void run() {
				XrrsShowInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do", requestvo,
						XrrsShowInfo.class);
				Message m = new Message();
				m.what = 1;
				m.obj = operInfo;
				handler.sendMessage(m);
			}
		}).start();

	}

	/**
	 * Builds a request that calls getAllVideoThumb on the videoService bean with an empty
	 * parameter list.
	 */
	private RequestMsgVO getFirstVo() {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("getAllVideoThumb");
		requestvo.setBeanName("videoService");
		List<Object> list = new ArrayList<Object>();
		requestvo.setParams(list);
		return requestvo;
	}

	/**
	 * Needs at least one section in the result, since the first title is set without a size check.
	 * Each slot (section i, position j) is filled only when the result has more than i sections
	 * and that section has more than j videos. Example: two sections holding two and one videos
	 * fill titles 1 and 2 and slots 11, 12 and 21; title 3 and slots 22, 31 and 32 keep what the
	 * layout shows.
	 */
	private void showData(XrrsShowInfo info) {
		titlet1.setText(info.getResult().get(0).getType());
		if (info.getResult().size() > 1) {
			titlet2.setText(info.getResult().get(1).getType());
		}
		if (info.getResult().size() > 2) {
			titlet3.setText(info.getResult().get(2).getType());
		}
		if (info.getResult().size() > 0 && info.getResult().get(0) != null
				&& info.getResult().get(0).getVideo().size() > 0) {
			text11.setText(info.getResult().get(0).getVideo().get(0).getVideoName());
			imageLoader.displayImage(info.getResult().get(0).getVideo().get(0).getVideoPic(), imgt11, options,
					animateFirstListener);
		}
		if (info.getResult().size() > 0 && info.getResult().get(0) != null
				&& info.getResult().get(0).getVideo().size() > 1) {
			text12.setText(info.getResult().get(0).getVideo().get(1).getVideoName());
			imageLoader.displayImage(info.getResult().get(0).getVideo().get(1).getVideoPic(), imgt12, options,
					animateFirstListener);
		}
		if (info.getResult().size() > 1 && info.getResult().get(1) != null
				&& info.getResult().get(1).getVideo().size() > 0) {
			text21.setText(info.getResult().get(1).getVideo().get(0).getVideoName());
			imageLoader.displayImage(info.getResult().get(1).getVideo().get(0).getVideoPic(), imgt21, options,
					animateFirstListener);
		}
		if (info.getResult().size() > 1 && info.getResult().get(1) != null
				&& info.getResult().get(1).getVideo().size() > 1) {
			text22.setText(info.getResult().get(1).getVideo().get(1).getVideoName());
			imageLoader.displayImage(info.getResult().get(1).getVideo().get(1).getVideoPic(), imgt22, options,
					animateFirstListener);
		}
		if (info.getResult().size() > 2 && info.getResult().get(2) != null
				&& info.getResult().get(2).getVideo().size() > 0) {
			text31.setText(info.getResult().get(2).getVideo().get(0).getVideoName());
			imageLoader.displayImage(info.getResult().get(2).getVideo().get(0).getVideoPic(), imgt31, options,
					animateFirstListener);
		}
		if (info.getResult().size() > 2 && info.getResult().get(2) != null
				&& info.getResult().get(2).getVideo().size() > 1) {
			text32.setText(info.getResult().get(2).getVideo().get(1).getVideoName());
			imageLoader.displayImage(info.getResult().get(2).getVideo().get(1).getVideoPic(), imgt32, options,
					animateFirstListener);
		}

	}

	/**
	 * Extra key under which the chosen VideoInfo is put on the intent for VideoViewActivity.
	 */
	private static final String KEY_VIDEO_INFO = "key_video_info";

	/**
	 * Uses the same section and position checks as showData, so only a slot that could have been
	 * filled can start playback. The VideoInfo gets the video's qCloudId, the one-entry name array
	 * vdnames, a one-entry URL array with that video's URL, then 0 and -1. istrue becomes true
	 * only when a slot matched; otherwise no activity is started.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, VideoViewActivity.class);
		VideoInfo videoInfo = null;
		String[] vdnames={"标清"};
		boolean istrue=false;
		if (operInfo == null || operInfo.getResult() == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.xrrs_videoPic11:
			if (operInfo.getResult().size() > 0 && operInfo.getResult().get(0) != null
					&& operInfo.getResult().get(0).getVideo().size() > 0) {
				 videoInfo = new VideoInfo(operInfo.getResult().get(0).getVideo().get(0).getqCloudId(), vdnames,
						new String[] { operInfo.getResult().get(0).getVideo().get(0).getVideoUrl()}, 0, -1);
				istrue=true;
			}
			break;
		case R.id.xrrs_videoPic12:
			if (operInfo.getResult().size() > 0 && operInfo.getResult().get(0) != null
					&& operInfo.getResult().get(0).getVideo().size() > 1) {
				 videoInfo = new VideoInfo(operInfo.getResult().get(0).getVideo().get(1).getqCloudId(),  vdnames,
							new String[] { operInfo.getResult().get(0).getVideo().get(1).getVideoUrl()}, 0, -1);
					istrue=true;
			}
			break;
		case R.id.xrrs_videoPic21:
			if (operInfo.getResult().size() > 1 && operInfo.getResult().get(1) != null
					&& operInfo.getResult().get(1).getVideo().size() > 0) {
				 videoInfo = new VideoInfo(operInfo.getResult().get(1).getVideo().get(0).getqCloudId(),  vdnames,
							new String[] { operInfo.getResult().get(1).getVideo().get(0).getVideoUrl()}, 0, -1);
					istrue=true;
			}
			break;
		case R.id.xrrs_videoPic22:
			if (operInfo.getResult().size() > 1 && operInfo.getResult().get(1) != null
					&& operInfo.getResult().get(1).getVideo().size() > 1) {
				 videoInfo = new VideoInfo(operInfo.getResult().get(1).getVideo().get(1).getqCloudId(),  vdnames,
							new String[] { operInfo.getResult().get(1).getVideo().get(1).getVideoUrl()}, 0, -1);
					istrue=true;
			}
			break;
		case R.id.xrrs_videoPic31:
			if (operInfo.getResult().size() > 2 && operInfo.getResult().get(2) != null
					&& operInfo.getResult().get(2).getVideo().size() > 0) {
				 videoInfo = new VideoInfo(operInfo.getResult().get(2).getVideo().get(0).getqCloudId(),  vdnames,
							new String[] { operInfo.getResult().get(2).getVideo().get(0).getVideoUrl()}, 0, -1);
					istrue=true;
			}
			break;
		case R.id.xrrs_videoPic32:
			if (operInfo.getResult().size() > 2 && operInfo.getResult().get(2) != null
					&& operInfo.getResult().get(2).getVideo().size() > 1) {
				 videoInfo = new VideoInfo(operInfo.getResult().get(2).getVideo().get(1).getqCloudId(),  vdnames,
							new String[] { operInfo.getResult().get(2).getVideo().get(1).getVideoUrl()}, 0, -1);
					istrue=true;
			}
			break;
		}
		if (istrue) {
			
			intent.putExtra(KEY_VIDEO_INFO, videoInfo);
			try {
				VideoInfo.validate(videoInfo);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; the same URI
	 * loaded later, in another slot or after the screen is reopened, appears at once. The list is
	 * synchronized because load callbacks and additions may come from more than one place, and
	 * entries are only ever added here.
	 */
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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

	/**
	 * Logs the URL under the tag "aaa" when playback fails; every other player event is ignored.
	 */
	private CallBack callBack = new CallBack() {
		@Override
		public void onEvent(int event, String url, VideoInfo videoInfo) {
			if (event == CallBack.EVENT_PLAY_ERROR) {
				Log.e("aaa", url);
			}
		}
	};

}
