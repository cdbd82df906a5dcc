/*
 * Inflates an empty layout and logs the "id" argument, or "empty" when no arguments were set.
 * Clicks go straight to the base handler.
 */
package com.evnovo.bracesphotoeditor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnovo.library.carcase.Fragments.BaseFragment;

public class DummyFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dummy, container, false);

        Bundle extras = getArguments();
        if (extras != null) {
            Log.d("aza1", "" + extras.getInt("id"));
        } else {
            Log.d("aza1", "empty");
        }


        return rootView;
    }

    /**
     * The switch has no cases, so every click falls through to BaseFragment.onClick.
     */
    public void onClick(View v) {


        switch (v.getId()) {

        }


        super.onClick(v);
    }

}
