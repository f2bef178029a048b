/*
 * Shows team, project name, brief and a project picture in each row. Recycled views are reused
 * through a Holder stored as the view's tag, and the picture loads asynchronously with options and
 * init prepared once in the constructor. The adapter keeps the caller's list itself and reads it
 * by position.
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
 * Binds maps with keys "teamName", "projectName", "projectPic" and "brief" to rows of
 * tab_zmkjlist_show.
 */
public class ZmkjListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The listener class is taken from SmxImageListAdapter, and one instance serves all rows.
	 */
	private ImageLoadingListener animateFirstListener = new SmxImageListAdapter.AnimateFirstDisplayListener();

	public ZmkjListAdapter(Context context, List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Square corners (radius 0), no_pic for loading, empty and failed urls, and caching both
		// in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Called once per adapter; ImageLoader keeps its first configuration, so later calls do
		// not change its settings.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// findViewById runs only when a row is first inflated; recycled rows get their views from
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tab_zmkjlist_show, null);
			holder.projectPic = (ImageView) convertView.findViewById(R.id.projectPic);
			holder.teamName = (TextView) convertView.findViewById(R.id.teamName);
			holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
			holder.brief = (TextView) convertView.findViewById(R.id.brief);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Each text key is cast to String, so a non-String value throws ClassCastException and a
		// missing one leaves the text empty.
		holder.teamName.setText((String) mData.get(position).get("teamName"));
		holder.projectName.setText((String) mData.get(position).get("projectName"));
		holder.brief.setText((String) mData.get(position).get("brief"));
		imageLoader.displayImage((String) mData.get(position).get("projectPic"), holder.projectPic,
				options, animateFirstListener);
		return convertView;
	}

	private class Holder {
		public ImageView projectPic;
		public TextView teamName;
		public TextView projectName;
		public TextView brief;
	}

}
