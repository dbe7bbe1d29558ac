package com.teldaza.hellohsk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout whose look (rounded background, colours) comes from the layout's drawables. */
public class FancyLinearLayout extends LinearLayout {
	public FancyLinearLayout(Context context) {
		super(context);
	}

	public FancyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
