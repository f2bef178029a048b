/*
 * Compound view that inflates the imagetextbutton layout into itself and exposes its image and
 * text children. Callers use it to set a picture, a background and a single-line caption. Both
 * constructors inflate the layout, so the children are looked up once at construction. Later
 * setters act on whichever ImageView or TextView is stored at the time, including ones swapped in
 * through setButton or setText(TextView).
 */
package com.dream.sharedream.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.sharedream.R;

public class ImageTextButton extends LinearLayout {

	private Context context;
	private ImageView button = null;
	private TextView text = null;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.imagetextbutton, this, true);

		button = (ImageView) findViewById(R.id.button);
		text = (TextView) findViewById(R.id.btnText);
		text.setSingleLine(true);
	}

	public ImageView getButton() {
		return button;
	}

	public void setButton(ImageView button) {
		this.button = button;
	}

	public TextView getText() {
		return text;
	}

	public void setText(TextView text) {
		this.text = text;
	}

	/**
	 * Delegates to the two-argument constructor with no attributes, so it inflates the same
	 * layout.
	 */
	public ImageTextButton(Context context) {
		this(context, null);
		this.context = context;
	}

	public void setImageResource(int image_id, String title) {
		// Decodes the resource into a full bitmap and sets it as the image view's background
		// rather than its source, then sets the caption.
		final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), image_id);
		this.button.setBackgroundDrawable(new BitmapDrawable(bitmap));
		this.text.setText(title);

	}

	public void setImageBitmap(Bitmap bitmap) {
		if (button != null) {
			button.setImageBitmap(bitmap);
		}
	}

	public void setBackgroundDrawable(Drawable drawable, int Width, int Hdight) {
		if (button != null) {
			button.setBackgroundDrawable(drawable);
			button.setMinimumHeight(Hdight);
			button.setMinimumWidth(Width);
		}
	}

	/**
	 * 
	 * @param title
	 *            按钮文本
	 */
	public void setText(String title) {

		if (this.text != null) {
			this.text.setText(title);
		}
	}

	public void setText(int ResID) {
		if (this.text != null) {
			this.text.setText(ResID);
		}
	}

	/**
	 * Caps only the image view's width. setHeight caps its height the same way, and neither method
	 * changes the text.
	 */
	public void setWidth(int width) {

		button.setMaxWidth(width);
	}

	public void setHeight(int height) {
		button.setMaxHeight(height);
	}

}
