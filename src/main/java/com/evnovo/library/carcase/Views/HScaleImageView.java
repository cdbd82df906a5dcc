/*
 * An ImageView that shrinks to 90% while pressed and draws its content description the way
 * HImageView does.
 */
package com.evnovo.library.carcase.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HScaleImageView extends ImageView {
	public HScaleImageView(Context context) {
		super(context);
	}

	public HScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// With no pivot set, scaling uses the view's center, so the button shrinks in place.
		setScaleX(pressed ? 0.9f : 1.0f);
		setScaleY(pressed ? 0.9f : 1.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		HImageView.drawWord(this, canvas);
	}
}
