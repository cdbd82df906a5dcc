/*
 * Builds a picture from stacked layers held by an ImageEditor view and hands the flattened result
 * to the next screen. The thumbnail strip and the static images list mirror the editor's layers:
 * index i in both refers to the same layer, so every reorder or removal must update the editor,
 * the list and the strip together. Fragment arguments pick an optional first image (a passed
 * bitmap, a file path or a sticker resource), which is added once after the first layout, when
 * view sizes are known. Buttons switch editor modes, reorder, flip, erase or remove the selected
 * layer, and OK renders the editor's drawing cache into a bitmap passed to goNext.
 */
package com.evnovo.bracesphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.evnovo.library.carcase.Fragments.BaseFragment;
import com.evnovo.library.carcase.Views.HImageView;
import com.evnovo.library.carcase.Views.HScaleImageView;
import com.evnovo.library.carcase.Views.ImageEditor;
import com.evnovo.library.carcase.Views.ImageEditor.Mode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageEditorFragment extends BaseFragment {
	private View rootView = null;
	private int chooserId = 0;
	private ImageEditor editor = null;
	private LinearLayout thumbs, bot_layout;
	private HImageView btn_add, btn_erase, btn_flip, btn_erase_undo, btn_layer_up, btn_layer_down, btn_remove;
	private HScaleImageView btn_ok, btn_back;
	private Point thumb_size = new Point();
	/**
	 * Static, so it outlives a single fragment instance; reset() clears it and CreateThumbs
	 * rebuilds it from the editor's layers.
	 */
	private static ArrayList<EditorImage> images = new ArrayList<EditorImage>();
	/**
	 * Index of the selected layer in images and thumbs, or -1 when nothing is selected.
	 */
	private int currentImage = -1;
	/**
	 * onGlobalLayout fires on every layout pass, so this flag limits adding the first image to one
	 * time.
	 */
	private boolean isInited = false;
	private String needAddPath;
	private boolean fromCamera = false;
	private boolean isActive;
	private Bitmap cameraBitmap;
	private int resId;

	/**
	 * Returns this for chaining; the id is later passed to go() when the add button is pressed.
	 */
	public ImageEditorFragment Init(int chooserId) {
		this.chooserId = chooserId;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_image_editor, container, false);
		editor = rootView.findViewById(R.id.editor);
		btn_add = rootView.findViewById(R.id.btn_add);
		btn_erase = rootView.findViewById(R.id.btn_erase);
		btn_flip = rootView.findViewById(R.id.btn_flip);
		btn_erase_undo = rootView.findViewById(R.id.btn_erase_undo);
		btn_ok = rootView.findViewById(R.id.btn_ok);
		btn_back = rootView.findViewById(R.id.btn_back);
		btn_layer_up = rootView.findViewById(R.id.btn_layer_up);
		btn_layer_down = rootView.findViewById(R.id.btn_layer_down);
		btn_remove = rootView.findViewById(R.id.btn_remove);
		thumbs = rootView.findViewById(R.id.thumbs);
		bot_layout = rootView.findViewById(R.id.bot_layout);

		// Pulses the add button from half to full opacity every second until an add click or
		// CreateThumbs finding more than one layer clears it.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(1000);
		aa.setRepeatCount(AlphaAnimation.INFINITE);
		btn_add.startAnimation(aa);
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditorMode(Mode.EDIT);
				btn_add.clearAnimation();
				go(chooserId);
			}
		});
		btn_layer_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a layer above the selection: with 3 images and currentImage 1, indices 1
				// and 2 swap and the selection moves to 2; at index 2 nothing happens.
				if (currentImage >= 0 && currentImage < images.size() - 1) {
					setEditorMode(Mode.EDIT);
					editor.bringLayerUp(images.get(currentImage).layerId);
					// The list and the strip are swapped alongside the editor so index i still
					// names the same layer in all three.
					Collections.swap(images, currentImage, currentImage + 1);
					swapViews(currentImage, currentImage + 1);
					currentImage++;
				}
			}
		});
		btn_layer_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs a layer below, so index 0 cannot move down.
				if (currentImage > 0 && currentImage < images.size()) {
					setEditorMode(Mode.EDIT);
					editor.bringLayerDown(images.get(currentImage).layerId);
					Collections.swap(images, currentImage, currentImage - 1);
					swapViews(currentImage, currentImage - 1);
					currentImage--;
				}
			}
		});

		// The undo button is shown only while setEditorMode puts the editor in ERASE mode.
		btn_erase_undo.setVisibility(View.GONE);

		btn_erase.setImageResource(R.drawable.but_erase);
		btn_erase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentImage >= 0 && currentImage < images.size()) {
					// Toggles between ERASE and EDIT; in FINAL mode a press does nothing.
					if (editor.getMode() == Mode.ERASE)
						setEditorMode(Mode.EDIT);
					else if (editor.getMode() == Mode.EDIT)
						setEditorMode(Mode.ERASE);
				}
			}
		});
		btn_erase_undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentImage >= 0 && currentImage < images.size()) {
					if (editor.getMode() == Mode.ERASE) {
						editor.undoErase();
					}
				}
			}
		});

		btn_flip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentImage >= 0 && currentImage < images.size()) {
					editor.flipCurrent();
				}
			}
		});

		btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forcing EDIT first leaves erase mode before the layer goes; afterwards the first
				// thumbnail becomes selected, or -1 if none remain.
				if (currentImage >= 0 && currentImage < images.size()) {
					setEditorMode(Mode.EDIT);
					editor.removeCurrent();
					images.remove(currentImage);
					thumbs.removeViewAt(currentImage);
					if(thumbs.getChildCount() > 0)
						setCurrentImage(thumbs.getChildAt(0));
					else
						currentImage = -1;
					checkLayers();
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first returns FINAL or ERASE to EDIT, and only navigates away from EDIT
				// mode.
				if (editor.getMode() == Mode.FINAL) {
					setEditorMode(Mode.EDIT);
				} else if (editor.getMode() == Mode.ERASE) {
					setEditorMode(Mode.EDIT);
				} else {
					goPrev();
				}
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditorMode(Mode.FINAL);
				Bundle b = new Bundle();
				// getResult switches to FINAL mode itself before rendering; the bitmap travels
				// under the key "result".
				b.putParcelable("result", getResult());
				goNext(b);
			}
		});

		// A "cameraBitmap" argument takes priority and is added as an inactive layer; otherwise
		// "fromCamera" chooses between a file "path" and a "stickerId" resource, and with no
		// arguments nothing is added.
		Bundle extras = getArguments();
		if (extras != null) {
			cameraBitmap = extras.getParcelable("cameraBitmap");
			if (cameraBitmap == null) {
				fromCamera = extras.getBoolean("fromCamera", false);
				isActive = extras.getBoolean("isActiveLayer", false);
				if (fromCamera) {
					needAddPath = extras.getString("path");
				} else {
					resId = extras.getInt("stickerId", 0);
				}
			} else {
				isActive = false;
				fromCamera = true;
			}
		} else {
			fromCamera = false;
			resId = 0;
		}

		// Rebuilds the strip from layers the editor already holds before any new image is added.
		CreateThumbs();
		checkLayers();
		setEditorMode(Mode.EDIT);

		isInited = false;
		// Adding is deferred to the first layout because getPic scales by rootView's width and
		// height and initSizes reads the strip's height, which are zero before layout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!isInited) {
					isInited = true;
					if (fromCamera) {
						if (needAddPath != null) {
							Bitmap photo = getPic(needAddPath, rootView.getWidth(), rootView.getHeight());
							if (photo != null)
								addImageBitmap(photo, isActive);
						} else {
							if (cameraBitmap != null)
								addImageBitmap(cameraBitmap, isActive);
						}
					} else {
						// A resource id of 0 means no sticker was passed.
						if (resId > 0)
							addImageResource(resId, isActive);
					}
					checkLayers();
				}
			}
		});

		return rootView;
	}

	/**
	 * Layer buttons only make sense with two or more images; with one or none OK is hidden as
	 * well.
	 */
	private void checkLayers() {
		if (images.size() > 1) {
			btn_layer_up.setVisibility(View.VISIBLE);
			btn_layer_down.setVisibility(View.VISIBLE);
			if(editor.getMode() != Mode.FINAL)
				btn_ok.setVisibility(View.VISIBLE);
		} else {
			btn_layer_up.setVisibility(View.GONE);
			btn_layer_down.setVisibility(View.GONE);
			btn_ok.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Thumbnails are square with the strip's height; while that height is still 0, the next call
	 * tries again.
	 */
	private void initSizes() {
		if (thumb_size.x == 0) {
			thumb_size.x = thumbs.getHeight();
			thumb_size.y = thumbs.getHeight();
		}
	}

	public void hide() {
		if (rootView != null)
			rootView.setVisibility(View.INVISIBLE);
	}

	public void show() {
		if (rootView != null)
			rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Static so callers can clear the shared list without an instance.
	 */
	public static void reset() {
		ImageEditor.reset();
		images.clear();
	}

	public Bitmap getResult() {
		setEditorMode(Mode.FINAL);
		// The drawing cache is only available while enabled, so the bitmap is taken from it before
		// it is turned off again.
		editor.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(editor.getDrawingCache());
		editor.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Button state is set first and checkLayers runs next, so its visibility choice for OK and the
	 * layer buttons wins; it runs before editor.setMode, so it reads the previous mode.
	 */
	public void setEditorMode(Mode mode) {
		if (mode == Mode.ERASE) {
			btn_erase.setImageResource(R.drawable.but_erase_on);
			btn_erase_undo.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.VISIBLE);
			bot_layout.setVisibility(View.VISIBLE);
		} else if (mode == Mode.EDIT) {
			btn_erase.setImageResource(R.drawable.but_erase);
			btn_erase_undo.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			bot_layout.setVisibility(View.VISIBLE);
		} else if (mode == Mode.FINAL) {
			btn_ok.setVisibility(View.INVISIBLE);
			bot_layout.setVisibility(View.INVISIBLE);
		}
		checkLayers();
		editor.setMode(mode);
	}

	/**
	 * Discards the current list and strip and refills both in the editor's layer order, so
	 * images.get(i) always matches editor.getLayerId(i); each thumb is btn_size square with a 5 px
	 * right margin.
	 */
	private void CreateThumbs() {
		thumbs.removeAllViews();
		images.clear();
		for (int i = 0; i < editor.layersCount(); i++) {
			HImageView thumb = new HImageView(getActivity());

			int sz = (int) getResources().getDimension(R.dimen.btn_size);
			LayoutParams lp = new LayoutParams(sz, sz);
			thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			thumb.setImageBitmap(editor.getThumb(i, sz));
			lp.rightMargin = 5;
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			thumb.setLayoutParams(lp);
			thumb.setOnClickListener(thumb_click);
			thumbs.addView(thumb);

			images.add(new EditorImage(editor.getLayerId(i)));
		}
		// Restores the selection by layer id from the editor's static current layer.
		setCurrentImage(ImageEditor.currentLayer);
		if(editor.layersCount() > 1)
			btn_add.clearAnimation();
	}

	public void addImageResource(int res) {
		addImageResource(res, true);
	}

	public void addImageResource(int res, boolean isActive) {
		initSizes();
		int layerId = editor.addImageResource(res, isActive);
		// Inactive layers go to the front of the list, active ones to the end; CreateThumbs then
		// rebuilds the list from the editor's order.
		if (!isActive)
			images.add(0, new EditorImage(layerId));
		else
			images.add(new EditorImage(layerId));

		CreateThumbs();
		// Selects the new layer by its id once the strip has been rebuilt.
		setCurrentImage(layerId);
		checkLayers();
	}

	public void addImageBitmap(Bitmap res) {
		addImageBitmap(res, true);
	}

	public void addImageBitmap(Bitmap res, boolean isActive) {
		initSizes();
		int layerId = editor.addImageBitmap(res, isActive);
		if (!isActive)
			images.add(0, new EditorImage(layerId));
		else
			images.add(new EditorImage(layerId));

		CreateThumbs();
		setCurrentImage(layerId);
		checkLayers();
	}

	/**
	 * Links one thumbnail position to an editor layer id.
	 */
	private class EditorImage {
		private int layerId = -1;

		public EditorImage(int layerId) {
			this.layerId = layerId;
		}
	}

	View.OnClickListener thumb_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setCurrentImage(v);
		}
	};

	private void swapViews(int v1, int v2) {
		// Ignores equal or out-of-range indices; for adjacent indices remove-then-insert is a
		// swap, e.g. A,B,C with 0 and 1 becomes B,C then B,A,C.
		if (v1 != v2 && thumbs.getChildCount() > Math.max(v1, v2)) {
			View iv = thumbs.getChildAt(v1);
			thumbs.removeViewAt(v1);
			thumbs.addView(iv, v2);
		}
	}

	/**
	 * Finds the tapped thumbnail by identity, highlights it, tells the editor to choose that layer
	 * and records its index.
	 */
	private void setCurrentImage(View view) {
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			if (thumbs.getChildAt(i).equals(view)) {
				thumbs.getChildAt(i).setBackgroundResource(R.drawable.layer_select);
				editor.chooseLayer(images.get(i).layerId);
				currentImage = i;
			} else {
				thumbs.getChildAt(i).setBackgroundResource(R.drawable.layer);
			}
		}
	}

	/**
	 * Matches by the editor's layer id at each position, relying on the strip following the
	 * editor's layer order.
	 */
	private void setCurrentImage(int id) {
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			if (editor.getLayerId(i) == id) {
				thumbs.getChildAt(i).setBackgroundResource(R.drawable.layer_select);
				editor.chooseLayer(images.get(i).layerId);
				currentImage = i;
			} else {
				thumbs.getChildAt(i).setBackgroundResource(R.drawable.layer);
			}
		}
	}

	private String pathAfterPermission = null;
	private int targetWAfterPermission = 0;
	private int targetHAfterPermission = 0;

	/**
	 * Reads only the bounds first, then decodes with a power-of-scale sample size so large photos
	 * fit the view without loading full size.
	 */
	private Bitmap getPic(String path, int targetW, int targetH) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.max(1, Math.min(photoW / targetW, photoH / targetH));

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap origin = null;
		Log.e("wazz", "scaleFactor=" + scaleFactor);
		Log.e("wazz", "path=" + path);
		if (scaleFactor == 0) {
			origin = null;
		} else {
			origin = BitmapFactory.decodeFile(path, bmOptions);
			if (origin != null) {
				// Rotates by the EXIF angle so the photo shows upright; the true flag filters the
				// result.
				int rotateImage = getCameraPhotoOrientation(getActivity(), Uri.parse(path), path);
				Matrix matrix = new Matrix();
				matrix.postRotate(rotateImage);
				origin = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
			}
		}
		return origin;
	}

	/**
	 * Returns 90, 180 or 270 for those EXIF orientations and 0 for normal, any other tag value or
	 * any exception.
	 */
	public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
		int rotate = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}
}
