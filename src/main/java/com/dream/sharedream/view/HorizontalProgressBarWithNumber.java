/*
 * onMeasure fixes the height from the thicker line or the text and stores the inner width; onDraw
 * then lays out reached line, text and unreached line along that width, centred vertically. The
 * constructor reads every style value once and sets the text size on the single Paint, which
 * onDraw recolours and re-strokes for each part.
 */
package com.dream.sharedream.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.dream.sharedream.R;

/**
 * A horizontal progress bar drawn as a line up to the progress, the percentage ("40%") right
 * after it, and a second line in the unreached colour for the rest. Colours, line heights, text
 * size and the gap around the text come from the HorizontalProgressBarWithNumber attributes;
 * progress_text_visibility is visible (0) or invisible (1).
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

	/**
	 * The progress_text_visibility value that turns the percentage on; any other value hides it.
	 */
	private static final int VISIBLE = 0;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mReachedBarColor;
	private int mUnReachedBarColor;
	private int mTextColor;
	private int mReachedProgressBarHeight;
	private int mUnReachedProgressBarHeight;
	private int mTextSize;
	private int mTextOffset;
	private boolean mIfDrawText;
	/**
	 * Width between the paddings, set in onMeasure; onDraw takes it as the full length of the bar.
	 */
	private int mRealWidth;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		// The system horizontal style gives the bar its range; onDraw never calls super, so this
		// class draws everything itself.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HorizontalProgressBarWithNumber);
		mReachedBarColor = a.getColor(
				R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, 0xFF2F9BE8);
		mUnReachedBarColor = a.getColor(
				R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, 0xFFD3D6DA);
		// The text colour defaults to the reached colour read just above.
		mTextColor = a.getColor(
				R.styleable.HorizontalProgressBarWithNumber_progress_text_color, mReachedBarColor);
		mReachedProgressBarHeight = (int) a.getDimension(
				R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, dp2px(2));
		mUnReachedProgressBarHeight = (int) a.getDimension(
				R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, dp2px(2));
		mTextSize = (int) a.getDimension(
				R.styleable.HorizontalProgressBarWithNumber_progress_text_size, sp2px(10));
		mTextOffset = (int) a.getDimension(
				R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, dp2px(10));
		mIfDrawText = a.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility,
				VISIBLE) == VISIBLE;
		a.recycle();
		mPaint.setTextSize(mTextSize);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = Math.max(mReachedProgressBarHeight, mUnReachedProgressBarHeight);
		if (mIfDrawText) {
			// descent minus ascent is the full text height, since ascent is negative.
			height = Math.max(height, (int) (mPaint.descent() - mPaint.ascent()));
		}
		// resolveSize lets an exact or at-most spec from the parent override the wanted height.
		height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		mRealWidth = width - getPaddingLeft() - getPaddingRight();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// The origin moves to the left padding and the vertical middle, so both lines sit on y =
		// 0.
		canvas.translate(getPaddingLeft(), getHeight() / 2);

		// Integer percent: 37 of 80 gives 3700 / 80 = 46%; a max of 0 shows 0%.
		String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
		float textWidth = mIfDrawText ? mPaint.measureText(text) : 0;
		// Half of ascent plus descent is negative; drawing at its negation centres the text on y =
		// 0.
		float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;
		float gap = mIfDrawText ? mTextOffset : 0;

		// E.g. width 200, progress 40 of 100: x = 80; with text 30 wide and gap 20 the reached
		// line ends at 70, the text spans 80 to 110 and the unreached line starts at 120.
		float progressPosX = getMax() > 0 ? mRealWidth * getProgress() / (float) getMax() : 0;
		boolean full = false;
		// Near the end the text stops at the right edge and no unreached line is left.
		if (progressPosX + textWidth > mRealWidth) {
			// E.g. 95 of 100 on width 200 with text 30: 190 + 30 > 200, so the text starts at 170.
			progressPosX = mRealWidth - textWidth;
			full = true;
		}

		float reachedEnd = progressPosX - gap / 2;
		// Skipped when the text sits at the very start, so no line of negative length is drawn.
		if (reachedEnd > 0) {
			mPaint.setColor(mReachedBarColor);
			mPaint.setStrokeWidth(mReachedProgressBarHeight);
			canvas.drawLine(0, 0, reachedEnd, 0, mPaint);
		}
		if (mIfDrawText) {
			mPaint.setColor(mTextColor);
			canvas.drawText(text, progressPosX, -textHeight, mPaint);
		}
		if (!full) {
			mPaint.setColor(mUnReachedBarColor);
			mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
			canvas.drawLine(progressPosX + gap / 2 + textWidth, 0, mRealWidth, 0, mPaint);
		}
		canvas.restore();
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics());
	}

}
