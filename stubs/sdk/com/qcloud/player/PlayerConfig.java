/*
 * Stand-in for the QCloud player SDK's PlayerConfig (an outside SDK that no package registry
 * serves): keeps the app id given at init and the callback that hears player events.
 */
package com.qcloud.player;

import android.content.Context;

public class PlayerConfig {

	private static final PlayerConfig instance = new PlayerConfig();

	private Context context;
	private String appId;
	private CallBack callBack;

	public static void init(Context context, String appId) {
		instance.context = context;
		instance.appId = appId;
	}

	public static PlayerConfig g() {
		return instance;
	}

	public void registerCallback(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Tells the registered callback, if any, about an event.
	 */
	public void notifyEvent(int event, String url, VideoInfo videoInfo) {
		if (callBack != null) {
			callBack.onEvent(event, url, videoInfo);
		}
	}

}
