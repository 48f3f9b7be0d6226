/*
 * Shows one remote image. The view is inflated first, and once the activity exists the image URL
 * is read from the fragment arguments and Picasso loads it into the image view, hiding the
 * progress bar whether the load succeeds or fails.
 */
package com.vallario.BabyStoryPhotoEditor.QuoreFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vallario.BabyStoryPhotoEditor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NewFragment extends Fragment {
    ImageView imageView;
    ProgressBar progressbar;
    TextView txt_eImage;
    String imageUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_dymacstrk, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires arguments holding a non-null string under "thumbi_"; a missing bundle or key
        // makes this line or the equals check below throw NullPointerException.
        imageUrl = getArguments().getString("thumbi_");
        // getView() is non-null here because onActivityCreated runs after onCreateView has
        // returned the layout.
        imageView = getView().findViewById(R.id.imageView);
        progressbar = getView().findViewById(R.id.progressbar);
        txt_eImage = getView().findViewById(R.id.txt_eImage);
        // With an empty URL no load is started, so the progress bar keeps whatever visibility the
        // layout gives it.
        if (!imageUrl.equals("")) {
            // On failure Picasso shows the no_image drawable in the view and then calls onError.
            Picasso.get().load(imageUrl).error(R.drawable.no_image).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressbar.setVisibility(View.GONE);
                }
            });
        }
    }
}
