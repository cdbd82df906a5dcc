/*
 * A view that stacks bitmap layers, each placed by its own matrix, draws them from list start to
 * end, and lets touches move, pinch-scale or erase the chosen layer. The list, the id counter and
 * the chosen id are static, so every ImageEditor shares them and they outlive any one view; reset
 * empties the list but leaves the counter, so new ids never repeat old ones. Callers address
 * layers by list index for thumbnails and getLayerId, and by id for choosing and reordering. The
 * mode gates touch: FINAL ignores touches and hides the outline, ERASE clears pixels along the
 * finger and EDIT moves and scales.
 */
package com.evnovo.library.carcase.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class ImageEditor extends View {
	public enum Mode {
		EDIT, ERASE, FINAL
	}

	/**
	 * bitmap is a mutable copy that erasing changes in place; undo holds the copy taken when the
	 * last erase stroke began; matrix maps bitmap coordinates to view coordinates.
	 */
	private static class Layer {
		private int id;
		private Bitmap bitmap;
		private Bitmap undo = null;
		private Matrix matrix = new Matrix();
	}

	private static ArrayList<Layer> layers = new ArrayList<Layer>();
	private static int nextId = 0;
	/**
	 * An id, not a list index; -1 means no layer is chosen, so outline, touches, flip and undo do
	 * nothing.
	 */
	public static int currentLayer = -1;

	private Mode mode = Mode.EDIT;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Paint mOutlinePaint = new Paint();
	private Paint mErasePaint = new Paint();
	/**
	 * Touch state carried from one event to the next: the last pointer position and the last
	 * distance between two fingers.
	 */
	private float mLastX, mLastY, mLastDist;

	public ImageEditor(Context context) {
		super(context);
		init();
	}

	public ImageEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStrokeWidth(2);
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		// The canvas in erase is concatenated with the inverse matrix, and the stroke width is
		// given in view space, so the brush is 30 px on screen at any layer scale.
		mErasePaint.setStrokeWidth(30);
	}

	public static void reset() {
		layers.clear();
		currentLayer = -1;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		invalidate();
	}

	public int addImageResource(int res, boolean isActive) {
		return addImageBitmap(BitmapFactory.decodeResource(getResources(), res), isActive);
	}

	public int addImageBitmap(Bitmap bitmap, boolean isActive) {
		Layer layer = new Layer();
		layer.id = nextId++;
		// A mutable ARGB_8888 copy lets erase draw into it, and setHasAlpha lets cleared pixels
		// show the layers beneath.
		layer.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		layer.bitmap.setHasAlpha(true);
		// The layer is centered and fitted into the view's current size; a 32x32 bitmap in a
		// 480x800 view scales by min(15, 25) = 15 to 480x480, shifted 160 px down.
		layer.matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// The end of the list is drawn last, so an active layer goes on top and any other goes to
		// the bottom at index 0.
		if (isActive)
			layers.add(layer);
		else
			layers.add(0, layer);
		invalidate();
		return layer.id;
	}

	public int layersCount() {
		return layers.size();
	}

	public int getLayerId(int index) {
		return layers.get(index).id;
	}

	/**
	 * The layer's on-screen bounds are fitted into a size-by-size square after its own matrix, so
	 * the thumbnail shows the layer as placed, flips included, with uncovered corners left
	 * transparent.
	 */
	public Bitmap getThumb(int index, int size) {
		Layer layer = layers.get(index);
		Matrix fit = new Matrix();
		fit.setRectToRect(bounds(layer), new RectF(0, 0, size, size), Matrix.ScaleToFit.CENTER);
		Matrix m = new Matrix(layer.matrix);
		m.postConcat(fit);
		Bitmap thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		new Canvas(thumb).drawBitmap(layer.bitmap, m, mPaint);
		return thumb;
	}

	public void chooseLayer(int layerId) {
		currentLayer = layerId;
		invalidate();
	}

	/**
	 * Moves the layer one step toward the end of the list, which is the top; it does nothing when
	 * the layer is already on top or the id is unknown.
	 */
	public void bringLayerUp(int layerId) {
		int i = indexOf(layerId);
		if (i >= 0 && i < layers.size() - 1)
			Collections.swap(layers, i, i + 1);
		invalidate();
	}

	public void bringLayerDown(int layerId) {
		int i = indexOf(layerId);
		if (i > 0)
			Collections.swap(layers, i, i - 1);
		invalidate();
	}

	/**
	 * The chosen id is cleared even when no layer matched it.
	 */
	public void removeCurrent() {
		int i = indexOf(currentLayer);
		if (i >= 0)
			layers.remove(i);
		currentLayer = -1;
		invalidate();
	}

	public void flipCurrent() {
		Layer layer = current();
		if (layer != null) {
			// preScale mirrors in bitmap space about the bitmap's center, which is 16 for a 32 px
			// wide bitmap, so the layer flips in place before its existing placement is applied.
			layer.matrix.preScale(-1, 1, layer.bitmap.getWidth() / 2f, layer.bitmap.getHeight() / 2f);
			invalidate();
		}
	}

	/**
	 * Only one level of undo exists: the copy from the start of the last stroke replaces the
	 * bitmap and is then dropped, so a second undo does nothing.
	 */
	public void undoErase() {
		Layer layer = current();
		if (layer != null && layer.undo != null) {
			layer.bitmap = layer.undo;
			layer.undo = null;
			invalidate();
		}
	}

	private int indexOf(int layerId) {
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).id == layerId)
				return i;
		}
		return -1;
	}

	private Layer current() {
		int i = indexOf(currentLayer);
		return i >= 0 ? layers.get(i) : null;
	}

	/**
	 * The axis-aligned box, in view coordinates, that encloses the transformed bitmap.
	 */
	private RectF bounds(Layer layer) {
		RectF r = new RectF(0, 0, layer.bitmap.getWidth(), layer.bitmap.getHeight());
		layer.matrix.mapRect(r);
		return r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Layer layer : layers) {
			canvas.drawBitmap(layer.bitmap, layer.matrix, mPaint);
		}
		Layer layer = current();
		if (mode != Mode.FINAL && layer != null)
			canvas.drawRect(bounds(layer), mOutlinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Layer layer = current();
		// Returning false leaves the gesture unclaimed, so its later events do not come back here.
		if (mode == Mode.FINAL || layer == null)
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (mode == Mode.ERASE) {
					// Each stroke snapshots the bitmap first, replacing any older undo copy.
					layer.undo = layer.bitmap.copy(Bitmap.Config.ARGB_8888, true);
					// A zero-length line with round caps leaves a dot where the finger first
					// lands.
					erase(layer, x, y, x, y);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mLastDist = distance(event);
				break;
			// When one of two fingers lifts, the other finger becomes the last point, so the next
			// one-finger move does not jump.
			case MotionEvent.ACTION_POINTER_UP:
				int up = event.getActionIndex();
				x = event.getX(up == 0 ? 1 : 0);
				y = event.getY(up == 0 ? 1 : 0);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == Mode.ERASE) {
					erase(layer, mLastX, mLastY, x, y);
				} else if (event.getPointerCount() > 1) {
					float dist = distance(event);
					// The check keeps a zero start distance out of the division; fingers going
					// from 100 px apart to 50 px apart scale the layer by 0.5 about their
					// midpoint.
					if (mLastDist > 0)
						layer.matrix.postScale(dist / mLastDist, dist / mLastDist,
								(x + event.getX(1)) / 2, (y + event.getY(1)) / 2);
					mLastDist = dist;
				} else {
					layer.matrix.postTranslate(x - mLastX, y - mLastY);
				}
				break;
		}
		// The point is stored after every event, including ACTION_UP, so a move is always measured
		// from the previous event.
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	private void erase(Layer layer, float fromX, float fromY, float toX, float toY) {
		Matrix inverse = new Matrix();
		// If the matrix cannot be inverted, invert returns false and leaves inverse as identity.
		layer.matrix.invert(inverse);
		Canvas canvas = new Canvas(layer.bitmap);
		canvas.concat(inverse);
		canvas.drawLine(fromX, fromY, toX, toY, mErasePaint);
	}

	private float distance(MotionEvent event) {
		// Needs at least two pointers, since it reads indices 0 and 1.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
