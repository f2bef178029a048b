/*
 * Starts the Baidu map SDK with the application context when the app process is created.
 */
package com.dream.sharedream.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class GlobalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		SDKInitializer.initialize(this);
	}
}
