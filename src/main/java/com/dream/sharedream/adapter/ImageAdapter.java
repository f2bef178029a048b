/*
 * Feeds a list or grid with ImageTextButton views built once in the constructor, one per drawable
 * id and label. setFocus later restyles them to mark one as selected: the chosen index gets its
 * selected image and highlight colour, and every other index gets its normal image and text
 * colour.
 */
package com.dream.sharedream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dream.sharedream.R;
import com.dream.sharedream.view.ImageTextButton;

public class ImageAdapter extends BaseAdapter {
	private ImageTextButton[] imgItems;
	private boolean ifirst = true;
	private Context mContext;
	int[] topbar_image_array_s = { R.drawable.icon_agy_s,
			R.drawable.icon_smx_s, R.drawable.icon_zmkj_s};
	int[] topbar_image_array_n = { R.drawable.icon_agy_n,
			R.drawable.icon_smx_n, R.drawable.icon_zmkj_n};

	public ImageAdapter(Context c, int[] ids, String[] labels, int width,
			int height) {
		mContext = c;
		// labels must have at least as many entries as ids, or the loop throws.
		imgItems = new ImageTextButton[ids.length];
		for (int i = 0; i < ids.length; i++) {
			imgItems[i] = new ImageTextButton(mContext);
			imgItems[i].setLayoutParams(new AbsListView.LayoutParams(width, height));
			imgItems[i].setImageResource(ids[i], labels[i]);
		}
	}

	public int getCount() {
		return imgItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * id must be a valid index, and because the image arrays hold three entries, the adapter must
	 * hold at most three buttons. With three buttons and id 1, indices 0 and 2 get the normal
	 * icons and index 1 gets the selected one.
	 */
	public void setFocus(int id) {
		for(int i = 0;i < imgItems.length;i++){
			if(i != id){
				Bitmap bitmapn = BitmapFactory.decodeResource(mContext.getResources(), topbar_image_array_n[i]);
				imgItems[i].getButton().setBackgroundDrawable(new BitmapDrawable(bitmapn));
				imgItems[i].getText().setTextColor(mContext.getResources().getColor(R.color.textcolor));
			}
		}
		Bitmap bitmaps = BitmapFactory.decodeResource(mContext.getResources(), topbar_image_array_s[id]);
		imgItems[id].getButton().setBackgroundDrawable(new BitmapDrawable(bitmaps));
		imgItems[id].getText().setTextColor(mContext.getResources().getColor(R.color.zbjcolor));
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageTextButton imageView;
		// Both branches return the prebuilt button for this position, so no recycled view is
		// swapped in and each button keeps the styling setFocus gave it.
		if (convertView != imgItems[position]) {
			imageView = imgItems[position];
		} else {
			imageView = (ImageTextButton) convertView;
		}
		return imageView;
	}


}
