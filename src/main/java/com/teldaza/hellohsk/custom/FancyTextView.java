package com.teldaza.hellohsk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose look (rounded background, colours) comes from the layout's drawables. */
public class FancyTextView extends TextView {
	public FancyTextView(Context context) {
		super(context);
	}

	public FancyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
