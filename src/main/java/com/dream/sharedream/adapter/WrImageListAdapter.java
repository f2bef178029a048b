/*
 * Binds a list of maps to rows inflated from tab_wrlist_show, showing each entry's actName,
 * trimmed start and end times, address and actPic image. Recycled rows are reached through the
 * Holder on the view's tag, so child views are looked up only when a row is first inflated. Images
 * go through the shared ImageLoader with square corners and no_pic placeholders. They fade in only
 * the first time a URI loads anywhere AnimateFirstDisplayListener is used.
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

public class WrImageListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A separate listener object, but its record of seen URIs is static and shared with the other
	 * adapters.
	 */
	private ImageLoadingListener animateFirstListener = new SmxImageListAdapter.AnimateFirstDisplayListener();

	public WrImageListAdapter(Context context,
			List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic) 
				.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
				.showImageOnFail(R.drawable.no_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Sets up the process-wide ImageLoader before getView displays any image.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map, so getItem cannot be used to fetch row data.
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
			convertView = mInflater.inflate(R.layout.tab_wrlist_show, null);
			holder.actName = (TextView) convertView
					.findViewById(R.id.wr_titletext);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.wr_starttime);
			holder.endTime = (TextView) convertView
					.findViewById(R.id.wr_endtime);
			holder.actPic = (ImageView) convertView
					.findViewById(R.id.wr_wrimglist);
			holder.address = (TextView) convertView
					.findViewById(R.id.wr_address);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.actName.setText((String) mData.get(position).get("actName"));
		// Keeps all but the last six characters, so a 19-character value comes out as its first
		// 13. A value under six characters makes substring throw StringIndexOutOfBoundsException,
		// and a value that is not a String fails the cast.
		holder.startTime.setText(((String) mData.get(position).get("startTime")).substring(0, mData.get(position).get("startTime").toString().length()-6));
		holder.endTime.setText(((String) mData.get(position).get("endTime"))
				.substring(0, mData.get(position).get("endTime").toString().length()-6));
		holder.address.setText((String) mData.get(position).get("address"));
		// A null or empty actPic shows no_pic, as does a failed load.
		imageLoader.displayImage((String) mData.get(position).get("actPic"), holder.actPic, options,
				animateFirstListener);
		return convertView;
	}

	private class Holder {
		public TextView actName;
		public TextView startTime;
		public TextView endTime;
		public ImageView actPic;
		public TextView address;
	}

}
