/*
 * Helpers shared by the Robolectric tests. They set the camera permission and camera list before
 * the activity is built, find views inside whichever fragment fills the container, and click them,
 * running the main looper after each action so that pending fragment transactions take effect.
 * tearDown clears the paid flag so that a test which sets it does not affect the tests after it.
 */
package com.evnovo.bracesphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import appstore.AppStore;

// Starts MainActivity as a phone does and drives its screens.
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * The permission and camera infos are registered before setup, because the first screen is
     * created during setup.
     */
    protected void start(boolean granted, int cameras) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        for (int id = 0; id < cameras; id++) {
            ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected void idle() {
        // Runs the tasks posted on the main looper, including ones delayed by up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The unchecked cast takes the type the caller assigns, so a wrong type fails with
     * ClassCastException at the call site.
     */
    protected <T> T find(int id) {
        return (T) screen().getView().findViewById(id);
    }

    protected void click(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    protected ViewGroup gridItem(int position) {
        return (ViewGroup) this.<GridView>find(R.id.grid).getChildAt(position);
    }

    protected void clickGridItem(int position) {
        // The click goes to the cell's first child, not to the cell itself.
        gridItem(position).getChildAt(0).performClick();
        idle();
    }

    @After
    public void tearDown() {
        AppStore.setPaid(false);
    }
}
