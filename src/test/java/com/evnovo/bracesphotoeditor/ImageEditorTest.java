/*
 * Drives the editor screen with real touch events and button clicks, then checks colors by
 * rendering the whole ImageEditor into a bitmap. Most tests shoot a 32x32 photo that is black on
 * its left half and white on its right, which is fitted into the editor, and then add stickers
 * picked from the chooser grid. The assertions expect sticker 0 to show RED and sticker 1 to show
 * GREEN. One test loads a photo file carrying an EXIF rotation through the activity's go.
 */
package com.evnovo.bracesphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evnovo.library.carcase.Views.ImageEditor;
import com.evnovo.library.carcase.Views.ImageEditor.Mode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorTest extends AppTestBase {
    private static final int RED = Color.rgb(229, 57, 53);
    private static final int GREEN = Color.rgb(67, 160, 71);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageEditor editor;

    // A photo, black on its left half and white on its right, shot on the camera screen; then the stickers picked.
    private void edit(int... stickers) {
        start(true, 1);
        ((CameraFragment) screen()).OnShot(halves(32, 32));
        // The shot is handed straight to OnShot, with no camera capture involved.
        idle();
        for (int sticker : stickers) {
            // Each pick goes from the editor to the chooser and back, and the round trip leaves a
            // new fragment, so the editor is looked up only after the loop.
            click(R.id.btn_add);
            clickGridItem(sticker);
        }
        editor = find(R.id.editor);
    }

    private static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A default Paint fills black, so the left half becomes black.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, new Paint());
        return bitmap;
    }

    private int pixel(float x, float y) {
        // The whole view is rendered on each call, so the result includes the white outline of the
        // chosen layer.
        Bitmap bitmap = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
        editor.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The arguments are downTime 0, eventTime 0, the action, n pointers, then metaState,
        // buttonState, x and y precision of 1, deviceId, edgeFlags, source and flags; dispatching
        // goes through the view's normal touch path.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Two fingers sit ±from around the view's center and move to ±to, so the chosen layer scales
     * by to/from; pinch(100, 50) goes from 200 px apart to 100 px, a factor of 0.5.
     */
    private void pinch(float from, float to) {
        float cx = editor.getWidth() / 2f, cy = editor.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, cx - from, cy);
        // Putting index 1 into the pointer index bits marks the second finger as the one going
        // down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cy, cx + from, cy);
        touch(MotionEvent.ACTION_MOVE, cx - to, cy, cx + to, cy);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to, cy, cx + to, cy);
        touch(MotionEvent.ACTION_UP, cx - to, cy);
    }

    @Test
    public void layersThumbsOrderRemoveAndAdd() {
        // Three layers result: the photo, red, then green on top, so the center shows GREEN. Thumb
        // 1 chooses red; moving it up puts it over green, and moving it down puts it back. Moving
        // it up again and removing it leaves green on top over the photo.
        edit(0, 1);
        LinearLayout thumbs = find(R.id.thumbs);
        float cx = editor.getWidth() / 2f, cy = editor.getHeight() / 2f;
        assertEquals(3, editor.layersCount());
        assertEquals(3, thumbs.getChildCount());
        assertEquals(GREEN, pixel(cx, cy));

        thumbs.getChildAt(1).performClick();
        assertEquals(editor.getLayerId(1), ImageEditor.currentLayer);
        click(R.id.btn_layer_up);
        assertEquals(RED, pixel(cx, cy));
        click(R.id.btn_layer_down);
        assertEquals(GREEN, pixel(cx, cy));
        click(R.id.btn_layer_up);
        click(R.id.btn_remove);
        assertEquals(2, editor.layersCount());
        assertEquals(2, thumbs.getChildCount());
        assertEquals(GREEN, pixel(cx, cy));
    }

    @Test
    public void dragMovesAndPinchScales() {
        edit(0);
        // cx is at three quarters of the width, on the photo's white half; the assertions treat
        // the sticker as reaching band above and below the center.
        float cx = editor.getWidth() * 3 / 4f, cy = editor.getHeight() / 2f, band = editor.getWidth() / 4f;
        assertEquals(Color.WHITE, pixel(cx, cy + band + 20));
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx, cy + 50);
        touch(MotionEvent.ACTION_UP, cx, cy + 50);
        // After a 50 px drag down, a point 20 px past the old lower edge is covered, and a point
        // 20 px below the old upper edge is uncovered.
        assertEquals(RED, pixel(cx, cy + band + 20));
        assertEquals(Color.WHITE, pixel(cx, cy - band + 20));

        pinch(100, 50);
        // cx - band - 20 equals width/2 - 20, on the photo's black half; halving the sticker
        // uncovers it, and the next pinch, a factor of 4, covers it again.
        assertEquals(Color.BLACK, pixel(cx - band - 20, cy - 50));
        pinch(50, 200);
        assertEquals(RED, pixel(cx - band - 20, cy - 50));
    }

    @Test
    public void eraseAndUndo() {
        // A 30 px stroke from cx+20 to cx+60 clears the sticker around cx+40, showing the photo's
        // white half; cy+30 is more than half the brush width away and stays red.
        edit(0);
        float cx = editor.getWidth() / 2f, cy = editor.getHeight() / 2f;
        click(R.id.btn_erase);
        assertEquals(Mode.ERASE, editor.getMode());
        assertEquals(View.VISIBLE, this.<View>find(R.id.btn_erase_undo).getVisibility());
        touch(MotionEvent.ACTION_DOWN, cx + 20, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(MotionEvent.ACTION_UP, cx + 60, cy);
        assertEquals(Color.WHITE, pixel(cx + 40, cy));
        assertEquals(RED, pixel(cx + 40, cy + 30));

        click(R.id.btn_erase_undo);
        assertEquals(RED, pixel(cx + 40, cy));
        // Tapping erase again returns to EDIT; the assertions also expect back to leave erase mode
        // for EDIT.
        click(R.id.btn_erase);
        assertEquals(Mode.EDIT, editor.getMode());
        click(R.id.btn_erase);
        click(R.id.btn_back);
        assertEquals(Mode.EDIT, editor.getMode());
    }

    @Test
    public void flipMirrorsChosenLayer() {
        // With no stickers the photo is the chosen layer; the point 20 px left of center is black
        // until mirroring about the center turns it white.
        edit();
        float left = editor.getWidth() / 2f - 20;
        assertEquals(Color.BLACK, pixel(left, 10));
        click(R.id.btn_flip);
        assertEquals(Color.WHITE, pixel(left, 10));
    }

    @Test
    public void okHandsOnResultWithoutOutline() {
        edit();
        assertEquals(View.INVISIBLE, this.<View>find(R.id.btn_ok).getVisibility());
        click(R.id.btn_add);
        clickGridItem(0);
        editor = find(R.id.editor);
        // top is the sticker's upper edge, where the live view draws the white outline.
        float cx = editor.getWidth() / 2f, top = editor.getHeight() / 2f - editor.getWidth() / 4f;
        assertEquals(Color.WHITE, pixel(cx, top));

        ((ImageEditorFragment) screen()).setEditorMode(Mode.FINAL);
        click(R.id.btn_back);
        assertEquals(Mode.EDIT, editor.getMode());
        click(R.id.btn_ok);
        assertTrue(screen() instanceof DummyFragment);
        Bitmap result = screen().getArguments().getParcelable("result");
        assertEquals(RED, result.getPixel((int) cx, (int) top));
        assertEquals(Color.BLACK, result.getPixel((int) cx - 20, 10));
    }

    @Test
    public void photoFileIsScaledAndTurned() throws Exception {
        start(true, 1);
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves(1400, 1000).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bundle data = new Bundle();
        data.putBoolean("fromCamera", true);
        data.putString("path", file.getPath());
        data.putBoolean("isActiveLayer", false);
        // The bundle is passed as the editor's arguments; isActiveLayer false puts the photo at
        // the bottom.
        activity.go(MainActivity.EDITOR, data);
        idle();
        editor = find(R.id.editor);
        assertEquals(1, editor.layersCount());
        Bitmap thumb = editor.getThumb(0, 100);
        assertEquals(Color.BLACK, thumb.getPixel(50, 10));
        assertEquals(Color.WHITE, thumb.getPixel(50, 90));

        // A photo smaller than the editor is added too, as another layer.
        try (FileOutputStream out = new FileOutputStream(file)) {
            halves(20, 20).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.go(MainActivity.EDITOR, data);
        idle();
        editor = find(R.id.editor);
        // go does not reset the static layers, so the second, smaller photo is added to the first,
        // giving 2.
        assertEquals(2, editor.layersCount());
    }
}
