/*
 * Fills a grid from a StickerGrid adapter keyed "ForthtinGrid" and the saved language, and
 * forwards each tap to the host activity with the tapped position and category 14. All setup lives
 * in onCreateView.
 */
package com.vallario.BabyStoryPhotoEditor.QuoreFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.vallario.BabyStoryPhotoEditor.R;

public class MheartFragment extends Fragment {
    GridView grid;
    GetSnapListener onGetSnap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_frag, container, false);
        StickerGrid adapter = new StickerGrid(getActivity(), "ForthtinGrid", getActivity().getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getString("setLanguage", ""));
        // The host activity must implement GetSnapListener, or this cast throws
        // ClassCastException.
        onGetSnap = (GetSnapListener) getActivity();
        grid = rootView.findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Category 14 lets the single host listener tell this grid apart from the others.
                onGetSnap.onSnapFilter(position, 14);
            }
        });
        return rootView;
    }
}
