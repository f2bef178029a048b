/*
 * Edit field that draws a bracket-shaped underline after its normal drawing. The bracket is a line
 * across the full bottom plus a short upward tick at each end, in an 8-pixel stroke of the
 * textcolor color.
 */
package com.dream.sharedream.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dream.sharedream.R;

public class LineEditText extends EditText {

	private Paint mPaint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		
		mPaint.setStrokeWidth(8);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.textcolor));
	}

	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
		
		// Each tick rises 14 pixels, from height - 1 up to height - 15.
		canvas.drawLine(0, getHeight() - 1, 0, getHeight() - 15, mPaint);
		
		canvas.drawLine(getWidth() - 1, getHeight() - 1,  getWidth() - 1, getHeight() - 15, mPaint);
	}

}
