/*
 * The private constructor leaves createProgrssDialog as the only way to build it, which applies
 * the SF_pressDialogCustom theme, the layout and centred gravity before handing it back for the
 * caller to show.
 */
package com.dream.sharedream.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.dream.sharedream.R;

/**
 * The loading dialog: layout sf_view_custom_progress_dialog, whose image runs the frame animation
 * sf_progress_dialog_anim as its background.
 */
public class SFProgrssDialog extends Dialog {

	private SFProgrssDialog(Context context, int theme) {
		super(context, theme);
	}

	public static SFProgrssDialog createProgrssDialog(Context context) {
		SFProgrssDialog dialog = new SFProgrssDialog(context, R.style.SF_pressDialogCustom);
		dialog.setContentView(R.layout.sf_view_custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * The animation only runs once the window is shown, so it is started when it gets focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The layout's image must have an AnimationDrawable background or this cast fails; start
		// runs on every focus change, gained or lost.
		ImageView imageView = (ImageView) findViewById(R.id.sf_iv_progress_dialog_loading);
		AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}

}
