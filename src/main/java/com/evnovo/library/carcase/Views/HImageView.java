/*
 * An ImageView that drops to half opacity while pressed and draws its content description as
 * centered text over its image.
 */
package com.evnovo.library.carcase.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HImageView extends ImageView {
	private static final Paint WORD_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWord(this, canvas);
	}

	// A button shown by its image alone carries its word, its content description, over the image
	static void drawWord(ImageView view, Canvas canvas) {
		CharSequence word = view.getContentDescription();
		if (word == null)
			return;
		// Text is a quarter of the view height, so an 80 px view uses 20 px text.
		WORD_PAINT.setTextSize(view.getHeight() / 4f);
		WORD_PAINT.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting ascent plus descent and halving places the baseline
		// where the middle of the glyph box sits on the middle of the view.
		canvas.drawText(word.toString(), view.getWidth() / 2f, (view.getHeight() - WORD_PAINT.ascent() - WORD_PAINT.descent()) / 2f, WORD_PAINT);
	}
}
