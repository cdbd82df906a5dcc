/*
 * Shows a live camera preview with back, gallery, shutter and (when the device has more than one
 * camera) switch-camera buttons. The camera opens at once if CAMERA permission is already held;
 * otherwise permission is requested and onRequestPermissions opens the camera or falls back to the
 * chooser screen. Pressing the shutter hands this fragment to CameraView as the callback, and
 * OnShot forwards the captured bitmap to the next screen. The camera is closed in onPause and
 * reopened when the window regains focus, while activity-level pause and resume are forwarded
 * separately to the CameraView.
 */
package com.evnovo.bracesphotoeditor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnovo.library.carcase.Fragments.BaseFragment;
import com.evnovo.library.carcase.Views.CameraView;

public class CameraFragment extends BaseFragment implements CameraView.CameraViewCallback {
    private final String TAG = getClass().getSimpleName();
    private CameraView camera;

    private View bottomPanel = null;
    private View loaderPanel = null;

    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera, container, false);

        camera = rootView.findViewById(R.id.camera);

        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_gallery).setOnClickListener(this);
        rootView.findViewById(R.id.btn_shot).setOnClickListener(this);
        loaderPanel = rootView.findViewById(R.id.loader_panel);
        // Each new view starts with the controls shown and the loader hidden; OnShot does not
        // switch them back itself.
        loaderPanel.setVisibility(View.INVISIBLE);
        bottomPanel = rootView.findViewById(R.id.bottom_panel);
        bottomPanel.setVisibility(View.VISIBLE);

        // The toggle button gets a listener only when there is more than one camera, so the
        // btn_toggle branch in onClick is reached only in that case.
        if (camera.getNumberOfCameras() > 1) {
            rootView.findViewById(R.id.btn_toggle).setOnClickListener(this);
            rootView.findViewById(R.id.btn_toggle).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_toggle).setVisibility(View.INVISIBLE);
        }


        // Request code 12 is what onRequestPermissions checks for, so the two values must stay in
        // step.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera.open();
        } else {
            ActivityCompat
                    .requestPermissions(
                            getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            12
                    );
        }


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The camera is released whenever the fragment pauses; onWindowFocusChanged opens it
            // again once focus returns.
            camera.close();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && camera != null) {
            camera.open();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goPrev();
                break;
            case R.id.btn_gallery:
                goChooser();
                break;
            case R.id.btn_shot:
                if (camera != null) {
                    // The bottom panel stays hidden and the loader visible until the CameraView
                    // calls OnShot.
                    camera.shot(this);
                    bottomPanel.setVisibility(View.INVISIBLE);
                    loaderPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_toggle:
                if (camera != null) {
                    camera.toggleCamera();
                }
                break;
        }
        // The base handler runs after every click, including the ones handled above.
        super.onClick(v);
    }

    public void onPauseActivity() {
        super.onPauseActivity();
        if (camera != null) {
            camera.onPause();
        }
    }

    public void onResumeActivity() {
        super.onResumeActivity();
        if (camera != null) {
            camera.onResume();
        }
    }

    @Override
    public void OnShot(Bitmap bitmap) {
        Bundle b = new Bundle();
        b.putParcelable("cameraBitmap", bitmap);
        goNext(b);
    }

    private void goChooser() {
        go(MainActivity.CHOOSER);
    }


    public void onRequestPermissions(int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 12) {
            // Without camera permission fall back to the gallery chooser
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty result array, as with a cancelled request, is treated the same as a
                    // denial.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (camera != null) {
                            camera.open();
                        }
                    } else {
                        goChooser();
                    }

                }
            }, 50);


        }


    }


}
