/*
 * Keeps one screen fragment at a time in a single container and moves between screens by integer
 * id. show builds the fragment for an id, swaps it into the container and records it as current.
 * go pushes the current id onto a history list first, and goPrev pops that list, finishing the
 * activity once it is empty. The id and the history go into the saved state, and on recreation the
 * fragment the system restored is looked up again. Lifecycle, focus and permission callbacks are
 * forwarded to the current fragment.
 */
package com.evnovo.bracesphotoeditor;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evnovo.library.carcase.Fragments.BaseFragment;

import java.util.ArrayList;

import appstore.AppStore;

public class MainActivity extends Activity implements BaseFragment.OnFragmentInteractionListener {
    /**
     * goNext adds one to the current id, so CAMERA leads to EDITOR, and EDITOR leads to 2, which
     * has no case and falls to DummyFragment.
     */
    public static final int CAMERA = 0;
    public static final int EDITOR = 1;
    public static final int CHOOSER = 5;

    private BaseFragment mCurrent = null;
    /**
     * This is -1 only before the first show; onCreate calls show directly, so -1 never enters the
     * history.
     */
    private int mCurrentId = -1;
    private ArrayList<Integer> mHistory = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            // The reset happens only on a fresh start, so a recreation keeps the editor's static
            // layers.
            ImageEditorFragment.reset();
            show(CAMERA, null);
        } else {
            mCurrentId = savedInstanceState.getInt("id");
            mHistory = savedInstanceState.getIntegerArrayList("history");
            // The fragment manager has already rebuilt the fragment, so it is found in the
            // container instead of being created again by show.
            mCurrent = (BaseFragment) getFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id", mCurrentId);
        outState.putIntegerArrayList("history", mHistory);
    }

    public static void setFont(View view) {
        ((TextView) view).setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }

    /**
     * Any id other than the three known ones gets a DummyFragment whose arguments carry that id,
     * with a bundle created if none was given; for example show(2, null) gives arguments {id: 2}.
     */
    private void show(int id, Bundle data) {
        BaseFragment fragment;
        switch (id) {
            case CAMERA:
                fragment = new CameraFragment();
                break;
            case EDITOR:
                fragment = new ImageEditorFragment().Init(CHOOSER);
                break;
            case CHOOSER:
                fragment = new ChooserFragment().Init(CAMERA);
                break;
            default:
                fragment = new DummyFragment();
                if (data == null) {
                    data = new Bundle();
                }
                data.putInt("id", id);
                break;
        }
        fragment.setArguments(data);
        // commit only schedules the swap, so the new fragment's view exists after the main looper
        // runs.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        mCurrent = fragment;
        mCurrentId = id;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSetResult(Bundle data) {
        go(EDITOR, data);
    }

    @Override
    public void goNext(Bundle data) {
        go(mCurrentId + 1, data);
    }

    @Override
    public void goNext() {
        go(mCurrentId + 1);
    }

    @Override
    public void goPrev() {
        if (mHistory.isEmpty()) {
            finish();
        } else {
            // remove(int) removes by index, which pops the last pushed id; going through show
            // rather than go keeps that id from being pushed again.
            show(mHistory.remove(mHistory.size() - 1), null);
        }
    }

    @Override
    public void go(int id) {
        go(id, null);
    }

    @Override
    public void go(int id, Bundle data) {
        // The push happens before show, while mCurrentId still names the screen being left.
        mHistory.add(mCurrentId);
        show(id, data);
    }

    @Override
    public void command(int command_id, Object o) {
        // Command 8 is the only one handled, and the id is checked first, so o is cast to String
        // only then; if buy returns false nothing changes.
        if (command_id == 8 && AppStore.buy((String) o)) {
            // SharedPreferences commit writes synchronously, so the stored 1 is in place before
            // the chooser is rebuilt; the chooser is shown without a history push.
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putInt((String) o, 1).commit();
            show(CHOOSER, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each forwarding call needs mCurrent to be set, which onCreate does on both paths.
        mCurrent.onRequestPermissions(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mCurrent.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCurrent.onPauseActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrent.onResumeActivity();
    }
}
