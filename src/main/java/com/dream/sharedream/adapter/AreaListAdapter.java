/*
 * getView inflates a row only when no recycled view is given and keeps the row's two TextViews in
 * a Holder tag. Scrolling therefore reuses rows and only rebinds the text from mData at that
 * position.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.sharedream.R;

import java.util.List;
import java.util.Map;

/**
 * Binds maps with keys "areaid" and "areaname" (both Strings) to rows of tab_arealist_show.
 */
public class AreaListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;

	public AreaListAdapter(Context context, List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the position itself rather than the map, so callers look items up in their own list.
	 */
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
			// Inflating with a null parent means the row root's layout params from XML are not
			// applied.
			convertView = mInflater.inflate(R.layout.tab_arealist_show, null);
			holder.areaid = (TextView) convertView.findViewById(R.id.areaid);
			holder.areaname = (TextView) convertView.findViewById(R.id.areaname);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Both values are cast to String, so an Integer stored under either key throws
		// ClassCastException.
		holder.areaid.setText((String) mData.get(position).get("areaid"));
		holder.areaname.setText((String) mData.get(position).get("areaname"));
		return convertView;
	}

	private class Holder {
		public TextView areaid;
		public TextView areaname;
	}

}
