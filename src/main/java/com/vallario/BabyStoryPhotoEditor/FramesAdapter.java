/*
 * Feeds a GridView from a list of TemplateInfo and loads each cell's image from its THUMB_URI
 * through Glide.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid adapter for the user's frames, whose THUMB_URI is the URI of an image file.
 */
public class FramesAdapter extends ArrayAdapter<TemplateInfo> {

    public FramesAdapter(Context context, ArrayList<TemplateInfo> imageList) {
        super(context, 0, imageList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused: a recycled view keeps its inflated layout and only gets a new image
        // request.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
        }
        ImageView thumbnail = convertView.findViewById(R.id.thumbnail_image);
        // Glide cancels any earlier request on a reused ImageView. It shows no_image while loading
        // and also when the URI cannot be read, for example after the file was deleted.
        Glide.with(getContext())
                .load(Uri.parse(getItem(position).getTHUMB_URI()))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(thumbnail);
        return convertView;
    }
}
