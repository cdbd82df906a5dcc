/*
 * Tests navigation, the camera screen, the sticker chooser, the paid-sticker flow and the camera's
 * release on pause, all through the real MainActivity and its fragments running under Robolectric.
 */
package com.evnovo.bracesphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;

import com.evnovo.library.carcase.Views.ImageEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    private Camera camera() {
        // Reads the camera view's private field mCam by reflection.
        return ReflectionHelpers.getField(find(R.id.camera), "mCam");
    }

    private SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE, the same file that MainActivity.command writes.
        return activity.getSharedPreferences(activity.getPackageName(), 0);
    }

    @Test
    public void startsOnCameraAndAsksForPermissionThenFallsBackToChooser() {
        start(false, 1);
        assertTrue(screen() instanceof CameraFragment);
        // Without the permission, the camera screen asks for it with request code 12, and a denial
        // moves to the chooser.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(screen() instanceof ChooserFragment);
    }

    @Test
    public void startsWithPermissionOpensCamera() {
        start(true, 1);
        assertTrue(screen() instanceof CameraFragment);
        assertNotNull(camera());
        // With a single camera the toggle button stays hidden; cameraScreenButtons uses two
        // cameras and sees it.
        assertEquals(View.INVISIBLE, this.<View>find(R.id.btn_toggle).getVisibility());
    }

    @Test
    public void cameraScreenButtons() {
        start(true, 2);
        assertEquals(View.VISIBLE, this.<View>find(R.id.btn_toggle).getVisibility());
        click(R.id.btn_toggle);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.btn_toggle);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        click(R.id.btn_gallery);
        assertTrue(screen() instanceof ChooserFragment);
        click(R.id.btn_camera);
        assertTrue(screen() instanceof CameraFragment);
        // The history is now [CAMERA, CHOOSER] and comes back from saved state, so back shows the
        // chooser, then the camera, and a third back on the empty list finishes.
        activity = controller.recreate().get();
        idle();
        click(R.id.btn_back);
        assertTrue(screen() instanceof ChooserFragment);
        click(R.id.btn_back);
        assertTrue(screen() instanceof CameraFragment);
        assertFalse(activity.isFinishing());
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shotOpensEditorWithPhoto() {
        start(true, 1);
        click(R.id.btn_shot);
        // Between the shot and OnShot, the bottom panel is hidden and the loader is shown.
        assertEquals(View.INVISIBLE, this.<View>find(R.id.bottom_panel).getVisibility());
        assertEquals(View.VISIBLE, this.<View>find(R.id.loader_panel).getVisibility());

        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ((CameraFragment) screen()).OnShot(photo);
        idle();
        assertTrue(screen() instanceof ImageEditorFragment);
        ImageEditor editor = find(R.id.editor);
        assertEquals(1, editor.layersCount());
        assertEquals(Color.RED, editor.getThumb(0, 8).getPixel(4, 4));
    }

    @Test
    public void chooserShowsStickersAndPicksOne() {
        start(true, 1);
        click(R.id.btn_gallery);
        GridView grid = find(R.id.grid);
        // Six cells, each a third of the grid's width and height; cells 4 and 5 carry a second
        // child.
        assertEquals(6, grid.getChildCount());
        assertEquals(grid.getWidth() / 3, gridItem(0).getLayoutParams().width);
        assertEquals(grid.getHeight() / 3, gridItem(0).getLayoutParams().height);
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 4 ? 1 : 2, gridItem(i).getChildCount());
        }

        clickGridItem(1);
        assertTrue(screen() instanceof ImageEditorFragment);
        ImageEditor editor = find(R.id.editor);
        assertEquals(1, editor.layersCount());
        // The picked sticker becomes the only layer and the chosen one.
        assertEquals(editor.getLayerId(0), ImageEditor.currentLayer);
        assertEquals(Color.rgb(67, 160, 71), editor.getThumb(0, 8).getPixel(4, 4));
    }

    @Test
    public void lockedStickerOpensOnlyWhenPaid() {
        start(true, 1);
        click(R.id.btn_gallery);
        // Unpaid, cell 5 leaves the chooser in place and stores nothing.
        clickGridItem(5);
        assertTrue(screen() instanceof ChooserFragment);
        assertFalse(preferences().contains("item_5"));
        assertEquals(2, gridItem(5).getChildCount());

        AppStore.setPaid(true);
        Fragment before = screen();
        clickGridItem(5);
        // Once paid, command stores item_5 as 1 and shows a new chooser in which cell 5 has lost
        // its second child while cell 4 keeps it.
        assertNotSame(before, screen());
        assertEquals(1, preferences().getInt("item_5", 0));
        assertEquals(1, gridItem(5).getChildCount());
        assertEquals(2, gridItem(4).getChildCount());
    }

    @Test
    public void pauseReleasesAndResumeReopensCamera() {
        start(true, 1);
        Camera opened = camera();
        // Pausing reaches the camera screen through onPauseActivity and releases the camera, and
        // resuming opens a new one.
        controller.pause();
        assertTrue(shadowOf(opened).isReleased());
        controller.resume();
        assertFalse(shadowOf(camera()).isReleased());
    }
}
