/*
 * Full-screen video player built on QCloudVideoView. The video comes as a VideoInfo parcel under
 * KEY_VIDEO_INFO in the launching intent. The screen stays on and the view is sized to the display
 * when the activity is created and after each configuration change it handles. Keys reaching the
 * view go to the key-down listener, which toggles play and seeks. The other three listeners return
 * false and leave those events unhandled.
 */
package com.dream.sharedream.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dream.sharedream.R;
import com.qcloud.player.VideoInfo;
import com.qcloud.player.ui.QCloudVideoView;
import com.qcloud.player.ui.QCloudVideoView.OnKeyDownListener;
import com.qcloud.player.ui.QCloudVideoView.OnKeyLongPressListener;
import com.qcloud.player.ui.QCloudVideoView.OnKeyMultipleListener;
import com.qcloud.player.ui.QCloudVideoView.OnKeyUpListener;

public class VideoViewActivity extends Activity{
	private static final String KEY_VIDEO_INFO = "key_video_info";
    /**
     * Passed to showController after each seek, so the controls stay visible while the new
     * position settles.
     */
    private static final int CONTROLLER_TIMEOUT = 10 * 1000;
    /**
     * Amount passed to backward and forward on each left or right press.
     */
    private static final int SEEK_OFFSET = 10 * 1000;
    private QCloudVideoView videoView;
    private VideoInfo videoInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from sleeping while this window is visible during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_view_activity);
        videoView = (QCloudVideoView) findViewById(R.id.qcloud_video_view);

        videoView.setEnableBrightnessControll(this, true);
        videoView.setOnKeyDownListener(onKeyDownListener);
        videoView.setOnKeyUpListener(onKeyUpListener);
        videoView.setOnKeyLongPressListener(onKeyLongPressListener);
        videoView.setOnKeyMultipleListener(onKeyMultipleListener);
        videoView.setEnableGesture(true);
        videoView.setEnableTopBar(true);
        videoView.setEnableBackButton(this, true);
        
        /**
         * 注意：视频信息设置
         */
        videoInfo = getIntent().getParcelableExtra(KEY_VIDEO_INFO);
        // Without the extra, no video is set, but the view is still sized below.
        if (videoInfo != null) {
        	videoView.setVideoInfo(videoInfo, true);
        }
        updateVideoView(true);
    }
    
    /**
     * Runs only for configuration changes this activity handles itself, such as a rotation. It
     * resizes the view to the new display size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (videoView != null) {
    		updateVideoView(videoView.isFullscreen());
    	}
    }

    /**
     * Sets the view to the display's current pixel size. For example, a 1080x1920 portrait display
     * becomes 1920x1080 after rotation, and the view follows.
     */
    private void updateVideoView(boolean isFullscreen) {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	ViewGroup.LayoutParams lp = videoView.getLayoutParams();
    	lp.width = dm.widthPixels;
    	lp.height = dm.heightPixels;
    	videoView.setLayoutParams(lp);
    }
    private OnKeyLongPressListener onKeyLongPressListener = new OnKeyLongPressListener() {

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }
    };
    private OnKeyUpListener onKeyUpListener = new OnKeyUpListener() {

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }
    };
    private OnKeyMultipleListener onKeyMultipleListener = new OnKeyMultipleListener() {

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            return false;
        }
    };

    private OnKeyDownListener onKeyDownListener = new OnKeyDownListener() {

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The return value tells the view whether the key was consumed. Keys not listed, or
            // any key while videoView is null, return false and get default handling.
            boolean handled = false;
            if (videoView != null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        videoView.togglePlay();
                        handled = true;
                        break;

                    // Seeks back by SEEK_OFFSET, then shows the controller so the new position is
                    // visible. Right does the same forward.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        videoView.backward(SEEK_OFFSET);
                        videoView.showController(CONTROLLER_TIMEOUT);
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        videoView.forward(SEEK_OFFSET);
                        videoView.showController(CONTROLLER_TIMEOUT);
                        handled = true;
                        break;

                    default:
                        break;
                }
            }
            return handled;
        }
    };
}
