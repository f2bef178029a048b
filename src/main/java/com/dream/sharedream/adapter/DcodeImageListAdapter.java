/*
 * Binds a list of maps to rows inflated from the tab_dcodelist_show layout, with one row per map.
 * getView reuses a recycled row through the Holder stored in its tag. It copies the actName,
 * startTime, endTime and address strings into text views and hands the actPic URI to the shared
 * ImageLoader. It also wires the ewm button to open DcodeListShowActivity for that row's
 * resourceId. The list is read on every call, so after the caller changes it, notifyDataSetChanged
 * must be called for the rows to match.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.activity.DcodeListShowActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class DcodeImageListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	/**
	 * Shares the fade-in listener from SmxImageListAdapter, whose static record of seen URIs means
	 * an image that already faded in there appears here without the animation.
	 */
	private ImageLoadingListener animateFirstListener = new SmxImageListAdapter.AnimateFirstDisplayListener();

	public DcodeImageListAdapter(Context context,
			List<Map<String, Object>> mData) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
		// Radius 0 gives square corners. The no_pic drawable is shown while loading, for a null or
		// empty URI, and when the load fails.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.no_pic) // resource or drawable
				.showImageOnFail(R.drawable.no_pic) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// Initialises the process-wide ImageLoader singleton with default settings before getView
		// makes any displayImage call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map, so callers must index mData themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no row is being recycled, so the layout is inflated and its
		// child views are looked up once and cached in a Holder on the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tab_dcodelist_show, null);
			holder.actName = (TextView) convertView
					.findViewById(R.id.dcode_titletext);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.dcode_starttime);
			holder.endTime = (TextView) convertView
					.findViewById(R.id.dcode_endtime);
			holder.actPic = (ImageView) convertView
					.findViewById(R.id.dcode_wrimglist);
			holder.address = (TextView) convertView
					.findViewById(R.id.dcode_address);
			holder.ewm = (Button)convertView.findViewById(R.id.dcode_ewm);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.actName.setText((String) mData.get(position).get("actName"));
		// Drops the last six characters of the value, so a 19-character time string keeps its
		// first 13. A value shorter than six characters makes substring throw, and a value that is
		// not a String fails the cast.
		holder.startTime.setText(((String) mData.get(position).get("startTime")).substring(0, mData.get(position).get("startTime").toString().length()-6));
		holder.endTime.setText(((String) mData.get(position).get("endTime"))
				.substring(0, mData.get(position).get("endTime").toString().length()-6));
		holder.address.setText((String) mData.get(position).get("address"));
		imageLoader.displayImage((String) mData.get(position).get("actPic"), holder.actPic, options,
				animateFirstListener);
		// A new listener is set on every bind, so a recycled button opens the position it now
		// shows rather than the one it was first built for.
		holder.ewm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DcodeListShowActivity.class);
				// resourceId must be stored as an Integer; a missing key makes the unboxing throw.
				intent.putExtra("resourceid", ((Integer)mData.get(position).get("resourceId")).intValue());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class Holder {
		public TextView actName;
		public TextView startTime;
		public TextView endTime;
		public ImageView actPic;
		public TextView address;
		public Button ewm;
	}

}
