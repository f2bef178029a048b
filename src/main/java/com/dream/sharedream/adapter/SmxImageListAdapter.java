/*
 * Shows a feed of dream entries, each a map holding counts, progress, nickname, brief text and two
 * image URIs, bound to rows from tab_smxlist_show. Tapping the like icon sends an addUp request on
 * a worker thread. The reply comes back through the handler, which updates that map's upNum and
 * isup and calls notifyDataSetChanged so getView redraws the icon and count. The comment area
 * opens CommentActivity for the row's dreamId, and the call area dials the phone number saved in
 * the zmkj preferences.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.sharedream.R;
import com.dream.sharedream.activity.CommentActivity;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.ResultInfo;
import com.dream.sharedream.util.HttpUtil;
import com.dream.sharedream.view.HorizontalProgressBarWithNumber;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmxImageListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	/**
	 * Used for avatars: the same placeholders and caching as options, but with a 90-pixel corner
	 * radius.
	 */
	DisplayImageOptions optionstitle;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private SharedPreferences settings;
	private int userid;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SmxImageListAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// userid falls back to -1 and is read only once, so a later change is not seen until the
		// adapter is rebuilt.
		this.settings = context.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		this.userid = settings.getInt("userid", -1);
		this.mData = mData;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
				.showImageOnFail(R.drawable.no_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
		optionstitle = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
				.showImageOnFail(R.drawable.no_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90))
				.build();
		// Initialises the shared ImageLoader singleton before getView issues any displayImage
		// call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tab_smxlist_show, null);
			holder.upNum = (TextView) convertView.findViewById(R.id.smx_upNum);
			holder.upNumimg = (ImageView) convertView
					.findViewById(R.id.smx_upNumimg);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.smx_nickName);
			holder.commNum = (TextView) convertView
					.findViewById(R.id.smx_commNum);
			holder.commNumline = (LinearLayout) convertView
					.findViewById(R.id.smx_commNumline);
			holder.smx_wtzm = (TextView) convertView.findViewById(R.id.smx_wtzm);
			holder.progress = (HorizontalProgressBarWithNumber) convertView
					.findViewById(R.id.smx_progress);
			holder.dreamUrl = (ImageView) convertView
					.findViewById(R.id.smx_dreamUrl);
			holder.smxlist_brif = (TextView)convertView.findViewById(R.id.smxlist_brif);
			convertView.setTag(holder);
			holder.headimg = (ImageView) convertView
					.findViewById(R.id.smx_headimg);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.upNum.setText(String.valueOf(mData.get(position).get("upNum")));
		// progress must be stored as an Integer; a missing or null value makes the unboxing throw.
		holder.progress.setProgress((Integer) mData.get(position)
				.get("progress"));
		holder.commNum.setText(String
				.valueOf(mData.get(position).get("commNum")));
		holder.nickName.setText((String) mData.get(position).get("nickName"));
		holder.smxlist_brif.setText((String)mData.get(position).get("smxlist_brif"));
		imageLoader.displayImage((String) mData.get(position).get("dreamUrl"),
				holder.dreamUrl, options, animateFirstListener);
		imageLoader.displayImage((String) mData.get(position).get("headimg"),
				holder.headimg, optionstitle, animateFirstListener);

		// isup 0 shows the empty icon and allows a tap, and isup 1 shows the filled icon and
		// blocks taps. Any other value leaves a recycled row's previous icon and clickable state
		// in place.
		if ((Integer) mData.get(position).get("isup") == 0) {
			holder.upNumimg.setImageResource(R.drawable.icon_fav_n);
			holder.upNumimg.setClickable(true);
		} else if ((Integer) mData.get(position).get("isup") == 1) {
			holder.upNumimg.setImageResource(R.drawable.icon_fav_s);
			holder.upNumimg.setClickable(false);
		}

		holder.smx_wtzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is read at tap time, so a value saved after the list was built
				// is still used. An empty string means no number is saved.
				final String phone = settings.getString("phone", "");
				if ("".equals(phone)) {
					Toast.makeText(context,
							"亲爱的用户，您需要在用户设置里面填写真实姓名后才可以助梦",
							Toast.LENGTH_LONG).show();
				} else {
					// ACTION_CALL places the call directly, which requires the CALL_PHONE
					// permission.
					Intent intentPhone = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					context.startActivity(intentPhone);
				}

			}
		});

		holder.upNumimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the position captured at bind time. The reply updates whatever map sits
				// at that index when it arrives. The icon takes no second tap until the reply rebinds it.
				v.setClickable(false);
				comment((Integer) mData.get(position).get("isup"),
						(Integer) mData.get(position).get("dreamId"), position);
			}
		});

		// The extras CommentActivity receives are flag 1 and the row's dreamId under the
		// resourceid key.
		holder.commNumline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("resourceid", ((Integer) mData.get(position)
						.get("dreamId")).intValue());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the adapter.
	 * That thread must have a Looper, and handleMessage then runs on it, where it can change mData
	 * and notify the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// num[0] is the row position and num[1] the change. A value of 1 after a
				// successful like turns isup from 0 to 1 and raises upNum by one. A value of 0
				// after a failure leaves both unchanged but still rebinds the row, which makes the
				// icon clickable again.
				int[] num = (int[]) msg.obj;
				mData.get(num[0]).put(
						"upNum",
						(Integer) mData.get(num[0]).get("upNum") + num[1]);
				mData.get(num[0]).put(
						"isup",
						(Integer) mData.get(num[0]).get("isup") + num[1]);
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Only an unliked row (isup 0) starts a request; for any other value nothing is sent and no
	 * message comes back.
	 */
	private void comment(final int isup, final int dreamId, final int position) {
		if (isup == 0) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestMsgVO requestvo = initDz(isup, dreamId);
					// A blocking network exchange, which is why it runs off the calling thread. A
					// null reply or any status other than 200 counts as a failure.
					ResultInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.10:8080/dream/svr.do",
							requestvo, ResultInfo.class);
					Message m = new Message();
					m.what = 1;
					if (operInfo != null && operInfo.getStatus() == 200) {
						m.obj = new int[] { position, 1 };
					} else {
						m.obj = new int[] { position, 0 };
					}
					// A message is posted whether the request succeeded or failed, so the rebind
					// it triggers always follows the tap.
					handler.sendMessage(m);
				}
			}).start();

		}
	}

	/**
	 * Builds an addUp call on upService with three string parameters in this order: the dreamId,
	 * the userid read in the constructor (-1 when none is saved), and the constant 1.
	 */
	private RequestMsgVO initDz(int isup, int dreamId) {
		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("addUp");
		requestvo.setBeanName("upService");

		List<Object> list = new ArrayList<Object>();
		list.add(String.valueOf(dreamId));
		list.add(String.valueOf(userid));
		list.add("1");
		requestvo.setParams(list);
		return requestvo;
	}

	/**
	 * Fades a bitmap in over 500 milliseconds only the first time its URI finishes loading. Later
	 * loads of the same URI, through any instance of this listener, appear without the animation.
	 */
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every instance shares one record of seen URIs. It grows by one entry per new
		 * URI, and contains scans it on each completed load.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	private class Holder {
		public TextView upNum;
		public ImageView upNumimg;
		public TextView nickName;
		public TextView commNum;
		public LinearLayout commNumline;
		public TextView smx_wtzm;
		public HorizontalProgressBarWithNumber progress;
		public ImageView dreamUrl;
		public ImageView headimg;
		public TextView smxlist_brif;
	}

}
