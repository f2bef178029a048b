/*
 * Overrides only the three hooks of PhotoImgCheckActivity, so picking and uploading are inherited
 * unchanged.
 */
package com.dream.sharedream.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dream.sharedream.R;

/**
 * The head picture chooser: as PhotoImgCheckActivity, but the upload ends with result 10 carrying
 * "url" and a small copy of the picture as "bitmap" (a full photo is too big for an Intent).
 */
public class UserImgCheckActivity extends PhotoImgCheckActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.user_getimg;
	}

	@Override
	protected String getTitleText() {
		return "修改头像";
	}

	@Override
	protected void uploaded(String url) {
		Intent data = new Intent();
		data.putExtra("url", url);
		// The width is fixed at 200 and the height keeps the aspect ratio, so a 1600x1200 picture
		// becomes 200x150. bitmap is non-null here because the upload requires it.
		data.putExtra("bitmap", Bitmap.createScaledBitmap(bitmap, 200, 200 * bitmap.getHeight() / bitmap.getWidth(), true));
		setResult(10, data);
		finish();
	}
}
