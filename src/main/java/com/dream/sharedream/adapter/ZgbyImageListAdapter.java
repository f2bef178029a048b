/*
 * Builds one row per map and reuses recycled rows through a Holder tag. The texts are set
 * directly, and the picture is loaded asynchronously by the shared ImageLoader with
 * square-cornered options built once in the constructor. Rows are read by position from the
 * caller's list.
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
 * Binds maps with keys "modelName", "modelPic", "date" and "brief" to rows of tab_zgbylist_show:
 * the title line shows the name and the date, the text below the brief. "modelId" is not shown.
 */
public class ZgbyImageListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new SmxImageListAdapter.AnimateFirstDisplayListener();

	public ZgbyImageListAdapter(Context context, List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Radius 0 gives square corners, unlike the 90 used for comment head pictures; no_pic is
		// shown while loading, for empty urls and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Every adapter calls init, but the singleton loader keeps its first configuration.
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
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tab_zgbylist_show, null);
			holder.modelPic = (ImageView) convertView.findViewById(R.id.zgbylistimg);
			holder.title = (TextView) convertView.findViewById(R.id.zgby_titletext);
			holder.brief = (TextView) convertView.findViewById(R.id.zgby_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Concatenation is used here instead of a cast, so any value type works; a missing key
		// appears as "null", so a name "A" with no date shows "A  null".
		holder.title.setText(mData.get(position).get("modelName") + "  "
				+ mData.get(position).get("date"));
		holder.brief.setText((String) mData.get(position).get("brief"));
		// A reused row is reloaded for its new position's url, so the picture from the earlier row
		// is not left behind.
		imageLoader.displayImage((String) mData.get(position).get("modelPic"), holder.modelPic,
				options, animateFirstListener);
		return convertView;
	}

	private class Holder {
		public ImageView modelPic;
		public TextView title;
		public TextView brief;
	}

}
