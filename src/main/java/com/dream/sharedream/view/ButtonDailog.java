/*
 * One static call builds and shows the dialog; no reference is kept, so callers cannot close it
 * themselves.
 */
package com.dream.sharedream.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message box with one button that closes it.
 */
public class ButtonDailog {

	public static void showDialog(String message, Context context) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

}
