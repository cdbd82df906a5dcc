/*
 * An ImageView that grows to 110% about its center while pressed and returns to full size on
 * release.
 */
package com.evnovo.library.carcase.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HScaleOutImageView extends ImageView {
	public HScaleOutImageView(Context context) {
		super(context);
	}

	public HScaleOutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setScaleX(pressed ? 1.1f : 1.0f);
		setScaleY(pressed ? 1.1f : 1.0f);
	}
}
