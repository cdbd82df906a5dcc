/*
 * Builds a grid of sticker thumbnails from drawable names listed in string-array resources and
 * picks the column count and a per-screen value from the number of thumbnails. The adapter is
 * created only after the grid has been laid out, so it can use the grid's real width and height.
 * Clicks either navigate (back, or to the camera screen whose id was given to Init) or come from a
 * thumbnail whose tag holds a Pair of sticker id and position. The last lockedCount positions open
 * only when a SharedPreferences flag "item_<position>" equals 1. An open sticker is returned via
 * setResult; a locked one is passed to the listener as command 8.
 */
package com.evnovo.bracesphotoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evnovo.library.carcase.Adapters.ChooserFragmentAdapter;
import com.evnovo.library.carcase.Fragments.BaseFragment;

import java.util.ArrayList;

public class ChooserFragment extends BaseFragment {

    private GridView grid;
    private ChooserFragmentAdapter adapter;
    private ArrayList<Integer> resId = new ArrayList<Integer>();
    private ArrayList<Integer> resFullId = new ArrayList<Integer>();
    private int inRow;
    private int inScreen;
    private int thumbBg = 0;


    private int cameraId = 0;

    /**
     * Returns this so it can be chained; if it is never called, cameraId stays 0.
     */
    public ChooserFragment Init(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chooser, container, false);

        MainActivity.setFont(rootView.findViewById(R.id.title));

        try {
            // getIdentifier yields 0 when no drawable has that name, and any exception also leaves
            // thumbBg at 0.
            thumbBg = getResources().getIdentifier(getResources().getString(R.string.thumb_bg), "drawable", getActivity().getPackageName());
        } catch (Exception e) {
            thumbBg = 0;
        }

        // Both lists are fields, so clearing them stops a second onCreateView on the same instance
        // from duplicating entries.
        resId.clear();
        resFullId.clear();
        String[] thumbs = getResources().getStringArray(R.array.thumbs);
        for (int i = 0; i < thumbs.length; i++) {
            // Thumbnail and full sticker ids come from two separate arrays, and any unknown name
            // maps to id 0.
            resId.add(getResources().getIdentifier(thumbs[i], "drawable", getActivity().getPackageName()));
        }

        String[] stickers = getResources().getStringArray(R.array.stickers);
        for (int i = 0; i < stickers.length; i++) {
            resFullId.add(getResources().getIdentifier(stickers[i], "drawable", getActivity().getPackageName()));
        }

        // The column count is 1 for one or two thumbnails, 2 for three or four, and 3 for five or
        // more; for example, 4 thumbnails give 2 columns.
        if (resId.size() > 2) {
            inRow = 2;
        } else {
            inRow = 1;
        }

        if (resId.size() > 4) {
            inRow = 3;
        }

        // The value equals the count for 1 to 4 and is 3 for 5 or 6; any other count, including 0
        // or 7 and up, falls to 4.
        switch (resId.size()) {
            case 1:
                inScreen = 1;
                break;

            case 2:
                inScreen = 2;
                break;

            case 3:
                inScreen = 3;
                break;

            case 4:
                inScreen = 4;
                break;

            case 5:
            case 6:
                inScreen = 3;
                break;

            default:
                inScreen = 4;
                break;
        }

        grid = rootView.findViewById(R.id.grid);

        // Grid size is only known after layout, so build the adapter on the next loop pass
        grid.post(new Runnable() {
            @Override
            public void run() {
                adapter = new ChooserFragmentAdapter(getActivity(), resId, resFullId, thumbBg, grid.getWidth(), grid.getHeight(), inRow, inScreen, ChooserFragment.this);
                grid.setNumColumns(inRow);
                grid.setAdapter(adapter);
                grid.setHorizontalSpacing(5);
                grid.setVerticalSpacing(5);

            }
        });

        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_camera).setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goPrev();
                break;
            case R.id.btn_camera:
                go(cameraId);
                break;
        }


        // Any clicked view with a tag is handled as a thumbnail, so its tag must be a Pair of
        // sticker id and position.
        if (v.getTag() != null) {
            SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> data = (Pair<Integer, Integer>) v.getTag();

            // The last lockedCount stickers stay closed until unlocked
            boolean isOpened = true;
            // For example, with 10 stickers and lockedCount 3, positions 7, 8 and 9 open only if
            // the preference "item_7", "item_8" or "item_9" is 1.
            if (data.second >= resFullId.size() - getActivity().getResources().getInteger(R.integer.lockedCount)) {
                isOpened = sharedpreferences.getInt("item_" + String.valueOf(data.second), 0) == 1;
            }
            if (isOpened) {
                // fromCamera false and isActiveLayer true go along with the sticker id and
                // position as the result.
                Bundle b = new Bundle();
                b.putBoolean("fromCamera", false);
                b.putBoolean("isActiveLayer", true);
                b.putInt("stickerId", data.first);
                b.putInt("stickerPos", data.second);
                setResult(b);
            } else {
                mListener.command(
                        8,
                        "item_" + String.valueOf(data.second));
            }
        }


        super.onClick(v);
    }
}
