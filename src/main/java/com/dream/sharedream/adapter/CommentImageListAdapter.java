/*
 * Binds comment maps to recycled rows. getView reuses the Holder kept in each row's tag, sets
 * three texts and asks the shared ImageLoader to load the head picture into the row's ImageView.
 * The display options and the loader's init are set once in the constructor and used by every row.
 * The list is held by reference and read by position, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * Binds maps with keys "userName", "text", "time" and "headPic" to rows of tab_commentlist_show.
 */
public class CommentImageListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The listener class comes from SmxImageListAdapter, and one instance is shared by all rows of
	 * this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new SmxImageListAdapter.AnimateFirstDisplayListener();

	public CommentImageListAdapter(Context context, List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Head pictures get round corners, as in the dream list.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(90)).build();
		// Runs for every adapter that is built; ImageLoader is a singleton, so only its first init
		// takes effect.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the map, and getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tab_commentlist_show, null);
			holder.headPic = (ImageView) convertView.findViewById(R.id.comment_img);
			holder.userName = (TextView) convertView.findViewById(R.id.comment_user);
			holder.text = (TextView) convertView.findViewById(R.id.comment_text);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Each value is cast to String, so each key must hold a String or be missing; a missing
		// key shows empty text.
		holder.userName.setText((String) mData.get(position).get("userName"));
		holder.text.setText((String) mData.get(position).get("text"));
		holder.time.setText((String) mData.get(position).get("time"));
		// A recycled row shows no_pic and is then loaded again for its new url; a null or empty
		// headPic keeps no_pic.
		imageLoader.displayImage((String) mData.get(position).get("headPic"), holder.headPic,
				options, animateFirstListener);
		return convertView;
	}

	private class Holder {
		public ImageView headPic;
		public TextView userName;
		public TextView text;
		public TextView time;
	}

}
