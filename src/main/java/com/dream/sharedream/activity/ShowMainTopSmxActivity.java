/*
 * Shows the showmain_zmkj layout with the icon_smxpage picture as the background of its main view,
 * and opens ShowMainSmxActivity when that view is tapped.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;

import com.dream.sharedream.R;

public class ShowMainTopSmxActivity extends Activity {

	private boolean isPrepared;
	private View zmkj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmain_zmkj);
		zmkj = findViewById(R.id.zmkj_main);

		zmkj.setBackgroundResource(R.drawable.icon_smxpage);
		// The thread policy only logs disk and network use on the main thread; it does not block
		// it.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
		zmkj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowMainTopSmxActivity.this,
						ShowMainSmxActivity.class);
				startActivity(intent);
			}
		});
	}
}
