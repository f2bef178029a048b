/*
 * Stand-in for the QCloud player SDK's CallBack (an outside SDK that no package registry
 * serves): player events reported to the app.
 */
package com.qcloud.player;

public interface CallBack {

	int EVENT_PLAY_ERROR = 1;

	void onEvent(int event, String url, VideoInfo videoInfo);

}
