package com.teldaza.hellohsk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose look (rounded background, colours) comes from the layout's drawables. */
public class FancyRelativeLayout extends RelativeLayout {
	public FancyRelativeLayout(Context context) {
		super(context);
	}

	public FancyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
