/*
 * Binds a list of video rows, each a map of text, image URL, like count, comment count, like state
 * and video id, to list items. getView fills a new or recycled row and sets its listeners. A like
 * tap calls comment, which sends an addUp request built by initDz on a background thread. The
 * reply goes to the handler, which updates that row's map in mData and refreshes the list, so
 * mData is the state shared by both paths.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.activity.CommentActivity;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.entity.ResultInfo;
import com.dream.sharedream.util.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XrrsImageListAdapter extends BaseAdapter {
	/**
	 * Each row map must hold Integer values under upNum, isup and videoId, because the code casts
	 * them.
	 */
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	private SharedPreferences settings;
	private ImageLoadingListener animateFirstListener = new SmxImageListAdapter.AnimateFirstDisplayListener();
	DisplayImageOptions options;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read once in the constructor from the zmkj preferences. It is -1 when no userid is stored,
	 * and that value is still sent with like requests.
	 */
	private int userid;

	/**
	 * Built with no looper argument, so it runs on the thread that creates the adapter, not on the
	 * request thread. msg.obj is {position, delta}. After a successful like on row 3 with upNum 5
	 * and isup 0, it gets {3, 1}, which gives upNum 6 and isup 1. A failed reply gives {3, 0}, so
	 * the counts stay the same, but the rebind makes the icon clickable again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				int num[] = (int[]) msg.obj;
				mData.get(num[0]).put("upNum", (Integer) mData.get(num[0]).get("upNum") + num[1]);
				mData.get(num[0]).put("isup", (Integer) mData.get(num[0]).get("isup") + num[1]);
				XrrsImageListAdapter.this.notifyDataSetChanged();
			}
		}
	};

	public XrrsImageListAdapter(Context context, List<Map<String, Object>> mData) {
		this.context = context;
		settings = context.getSharedPreferences("zmkj", Context.MODE_PRIVATE);
		userid = settings.getInt("userid", -1);
		mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Shows no_pic while loading, for an empty URI and on failure, and caches images in memory
		// and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row map, so callers that need row data index mData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a new row is inflated and searched for its views. A recycled row reuses the Holder
		// stored as its tag.
		if (convertView == null) {
			holder = new Holder();

			convertView = mInflater.inflate(R.layout.movie_item, null);

			holder.movie_text = (TextView) convertView.findViewById(R.id.movie_text);
			holder.movie_image = (ImageView) convertView.findViewById(R.id.movie_image);
			holder.upNum = (TextView) convertView.findViewById(R.id.xrrs_upNum);
			holder.upNumimg = (ImageView) convertView.findViewById(R.id.xrrs_upNumimg);
			holder.commNum = (TextView) convertView.findViewById(R.id.xrrs_commNum);
			holder.commNumline = (LinearLayout) convertView.findViewById(R.id.xrrs_commNumline);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.movie_text.setText((String) mData.get(position).get("movie_text"));
		imageLoader.displayImage((String) mData.get(position).get("movie_image"), holder.movie_image, options, animateFirstListener);
		holder.upNum.setText(String.valueOf(mData.get(position).get("upNum")));
		holder.commNum.setText(String.valueOf(mData.get(position).get("commNum")));
		// isup 0 shows the empty icon and allows taps. isup 1 shows the filled icon and blocks
		// taps.
		if ((Integer) mData.get(position).get("isup") == 0) {
			holder.upNumimg.setImageResource(R.drawable.icon_fav_n);
			holder.upNumimg.setClickable(true);
		} else if ((Integer) mData.get(position).get("isup") == 1) {
			holder.upNumimg.setImageResource(R.drawable.icon_fav_s);
			holder.upNumimg.setClickable(false);
		}
		// A new listener is set on every bind, so the captured position always matches the row
		// being shown.
		holder.upNumimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon takes no second tap until the reply rebinds it.
				v.setClickable(false);
				comment((Integer) mData.get(position).get("isup"), (Integer) mData.get(position).get("videoId"), position);
			}
		});
		// Opens the comments screen for this row's video, passing flag 0 and the videoId as
		// resourceid.
		holder.commNumline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("flag", 0);
				intent.putExtra("resourceid", ((Integer) mData.get(position).get("videoId")).intValue());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private void comment(final int isup, final int videoId, final int position) {
		// A request is sent only for an unliked row. For any other isup value the call does
		// nothing.
		if (isup == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestMsgVO requestvo = initDz(isup, videoId);
					// A null result or any status other than 200 is treated as failure and sends a
					// delta of 0.
					ResultInfo operInfo = HttpUtil.exchangJSON("http://203.0.113.1:8080/dream/svr.do", requestvo, ResultInfo.class);
					Message m = new Message();
					m.what = 1;
					if (operInfo != null && operInfo.getStatus() == 200) {
						m.obj = new int[] { position, 1 };
					} else {
						m.obj = new int[] { position, 0 };
					}
					handler.sendMessage(m);
				}
			}).start();
		}
	}

	private RequestMsgVO initDz(int isup, int videoId) {

		RequestMsgVO requestvo = new RequestMsgVO();
		requestvo.setMethod("addUp");
		requestvo.setBeanName("upService");
		List<Object> list = new ArrayList<Object>();
		// The parameters are positional strings: video id, then user id, then a constant 0.
		list.add(String.valueOf(videoId));
		list.add(String.valueOf(userid));
		list.add("0");
		requestvo.setParams(list);
		return requestvo;
	}

	private class Holder {
		public TextView movie_text;
		public ImageView movie_image;
		public LinearLayout commNumline;
		public TextView upNum;
		public TextView commNum;
		public ImageView upNumimg;
	}
}
