package com.evnovo.library.carcase.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HImageView extends ImageView {
	public HImageView(Context context) {
		super(context);
	}

	public HImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? 0.5f : 1.0f);
	}
}
