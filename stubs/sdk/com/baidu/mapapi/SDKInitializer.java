/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (an outside SDK that no package registry
 * serves). It only records that the app initialised the map SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	static Context context;

	public static void initialize(Context context) {
		// Only keeps the application context, unlike the Baidu SDK, which also starts its native
		// map engine here.
		SDKInitializer.context = context.getApplicationContext();
	}

}
