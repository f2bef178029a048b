/*
 * Stand-in for the Baidu Map SDK's MapView (an outside SDK that no package registry serves):
 * a plain view with a placeholder background where the map would be.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Draws only a fixed background colour, whereas the Baidu MapView renders a map.
		setBackgroundColor(0xFFDDE6D5);
	}

}
