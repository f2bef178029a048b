/*
 * Uses the same row recycling as the other list adapters, but the middle view is a
 * HorizontalProgressBarWithNumber fed from the map's "progress" value.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.view.HorizontalProgressBarWithNumber;

import java.util.List;
import java.util.Map;

/**
 * Binds maps with keys "donateName", "progress" (an Integer) and "brief" to rows of
 * tab_gyzmlist_show.
 */
public class GyzmListAdapter extends BaseAdapter {

	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;

	public GyzmListAdapter(Context context, List<Map<String, Object>> mData) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Both the item and its id are just the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only for a null convertView; otherwise the Holder stored in its
		// tag supplies the three views without another findViewById.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.tab_gyzmlist_show, null);
			holder.donateName = (TextView) convertView.findViewById(R.id.gyzm_donateName);
			holder.progress = (HorizontalProgressBarWithNumber) convertView
					.findViewById(R.id.gyzm_progress);
			holder.brief = (TextView) convertView.findViewById(R.id.gyzm_brief);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.donateName.setText((String) mData.get(position).get("donateName"));
		// The Integer is unboxed for setProgress, so a missing "progress" throws
		// NullPointerException and a non-Integer value throws ClassCastException.
		holder.progress.setProgress((Integer) mData.get(position).get("progress"));
		holder.brief.setText((String) mData.get(position).get("brief"));
		return convertView;
	}

	private class Holder {
		public TextView donateName;
		public HorizontalProgressBarWithNumber progress;
		public TextView brief;
	}

}
