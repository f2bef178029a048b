/*
 * Stand-in for the QCloud player SDK's QCloudVideoView (an outside SDK that no package registry
 * serves): a frame around android.widget.VideoView that plays the chosen stream of a VideoInfo,
 * with a top bar (stream name, back button), the framework MediaController, key listeners and
 * touch gestures (tap: controller, fling sideways: seek, drag up/down: brightness).
 */
package com.qcloud.player.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.qcloud.player.CallBack;
import com.qcloud.player.PlayerConfig;
import com.qcloud.player.VideoInfo;

public class QCloudVideoView extends FrameLayout {

	public interface OnKeyDownListener {
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	public interface OnKeyUpListener {
		boolean onKeyUp(int keyCode, KeyEvent event);
	}

	public interface OnKeyLongPressListener {
		boolean onKeyLongPress(int keyCode, KeyEvent event);
	}

	public interface OnKeyMultipleListener {
		boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);
	}

	private static final int SEEK_ON_FLING = 10 * 1000;

	private VideoView videoView;
	private MediaController controller;
	private LinearLayout topBar;
	private Button backButton;
	private TextView streamName;
	private VideoInfo videoInfo;
	private Activity brightnessActivity;
	private boolean gestureEnabled;
	private GestureDetector gestureDetector;
	private OnKeyDownListener onKeyDownListener;
	private OnKeyUpListener onKeyUpListener;
	private OnKeyLongPressListener onKeyLongPressListener;
	private OnKeyMultipleListener onKeyMultipleListener;

	public QCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF000000);

		videoView = new VideoView(context);
		// Keys go to this view and its listeners, not to the VideoView.
		videoView.setFocusable(false);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				PlayerConfig.g().notifyEvent(CallBack.EVENT_PLAY_ERROR,
						videoInfo == null ? null : videoInfo.getStreamUrl(), videoInfo);
				// Not handled here, so the VideoView still tells the user.
				return false;
			}
		});
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));

		topBar = new LinearLayout(context);
		topBar.setBackgroundColor(0x99000000);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setVisibility(View.GONE);
		backButton = new Button(context);
		backButton.setText("返回");
		backButton.setVisibility(View.GONE);
		topBar.addView(backButton);
		streamName = new TextView(context);
		streamName.setTextColor(0xFFFFFFFF);
		streamName.setPadding(16, 0, 16, 0);
		topBar.addView(streamName);
		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP));

		controller = new MediaController(context);
		controller.setMediaPlayer(videoView);
		controller.setAnchorView(this);

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				showController(3000);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				if (velocityX > 0) {
					forward(SEEK_ON_FLING);
				} else {
					backward(SEEK_ON_FLING);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (brightnessActivity == null || Math.abs(distanceY) <= Math.abs(distanceX)
						|| getHeight() == 0) {
					return false;
				}
				// Dragging up over the whole height takes the brightness from 0 to 1.
				WindowManager.LayoutParams lp = brightnessActivity.getWindow().getAttributes();
				float brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
				brightness += distanceY / getHeight();
				lp.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
				brightnessActivity.getWindow().setAttributes(lp);
				return true;
			}
		});

		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Plays the VideoInfo's chosen stream, from its start position; autoPlay starts it at once.
	 */
	public void setVideoInfo(VideoInfo videoInfo, boolean autoPlay) {
		this.videoInfo = videoInfo;
		streamName.setText(videoInfo.getStreamName());
		videoView.setVideoURI(Uri.parse(videoInfo.getStreamUrl()));
		if (videoInfo.getStartPosition() > 0) {
			videoView.seekTo(videoInfo.getStartPosition());
		}
		if (autoPlay) {
			videoView.start();
		}
	}

	public void togglePlay() {
		if (videoView.isPlaying()) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	public void forward(int milliseconds) {
		int position = videoView.getCurrentPosition() + milliseconds;
		int duration = videoView.getDuration();
		videoView.seekTo(duration > 0 ? Math.min(position, duration) : position);
	}

	public void backward(int milliseconds) {
		videoView.seekTo(Math.max(0, videoView.getCurrentPosition() - milliseconds));
	}

	public void showController(int timeout) {
		controller.show(timeout);
	}

	/**
	 * True while the view covers the whole display.
	 */
	public boolean isFullscreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return getWidth() >= dm.widthPixels && getHeight() >= dm.heightPixels;
	}

	/**
	 * With it enabled, dragging up or down changes the brightness of the activity's window.
	 */
	public void setEnableBrightnessControll(Activity activity, boolean enable) {
		brightnessActivity = enable ? activity : null;
	}

	public void setEnableGesture(boolean enable) {
		gestureEnabled = enable;
	}

	public void setEnableTopBar(boolean enable) {
		topBar.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * With it enabled, the top bar's back button finishes the activity.
	 */
	public void setEnableBackButton(final Activity activity, boolean enable) {
		backButton.setVisibility(enable ? View.VISIBLE : View.GONE);
		backButton.setOnClickListener(enable ? new OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		} : null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureEnabled) {
			return gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	public void setOnKeyDownListener(OnKeyDownListener listener) {
		onKeyDownListener = listener;
	}

	public void setOnKeyUpListener(OnKeyUpListener listener) {
		onKeyUpListener = listener;
	}

	public void setOnKeyLongPressListener(OnKeyLongPressListener listener) {
		onKeyLongPressListener = listener;
	}

	public void setOnKeyMultipleListener(OnKeyMultipleListener listener) {
		onKeyMultipleListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeyLongPressListener != null) {
			// Long presses are only reported for tracked keys.
			event.startTracking();
		}
		if (onKeyDownListener != null && onKeyDownListener.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (onKeyUpListener != null && onKeyUpListener.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (onKeyLongPressListener != null && onKeyLongPressListener.onKeyLongPress(keyCode, event)) {
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (onKeyMultipleListener != null
				&& onKeyMultipleListener.onKeyMultiple(keyCode, repeatCount, event)) {
			return true;
		}
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

}
