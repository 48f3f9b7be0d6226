/*
 * Builds grid cells for a list of templates, inflating a thumbnail cell only when no recycled view
 * is given and keeping its child views in a ViewHolder stored as the view's tag. Each thumbnail is
 * loaded with Glide from a raw resource found by name. A recycled cell is reloaded only when its
 * URI differs from the one it last showed. The placeholder flag decides whether the first cell
 * swaps its thumbnail for the btn_cFrame layout.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * Grid adapter for template thumbnails. When withFreeTemplate is true, position 0 shows the
 * btn_cFrame placeholder in place of a thumbnail.
 */
public class DefFramesAdapter extends ArrayAdapter<TemplateInfo> {
    private Context context;
    /**
     * The constructor always overwrites this default. When false, getView never touches the
     * thumbnail or btn_cFrame visibility, so both keep what the inflated layout sets.
     */
    private boolean withFreeTemplate = true;


    public DefFramesAdapter(Context context, List<TemplateInfo> imageList, boolean defFrameHasFreeTemplatePlaceHolder) {
        super(context, 0, imageList);
        this.context = context;
        withFreeTemplate = defFrameHasFreeTemplatePlaceHolder;
    }

    class ViewHolder {
        CustomSquareImageView mThumbnail;
        RelativeLayout btn_cFrame;
        /**
         * Thumbnail URI last bound to this cell. getView compares against it to skip reloading a
         * recycled view that already shows the same image.
         */
        Uri uri;
        ImageView ic_lock;

        public ViewHolder(View overall) {

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
            holder = new ViewHolder(convertView);
            holder.mThumbnail = convertView.findViewById(R.id.thumbnail_image);
            holder.btn_cFrame = convertView.findViewById(R.id.btn_cFrame);
            holder.ic_lock = convertView.findViewById(R.id.ic_lock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set both views because a recycled cell may come from position 0 or from
        // any other position.
        if(withFreeTemplate){
            if (position == 0) {
                holder.mThumbnail.setVisibility(View.GONE);
                holder.btn_cFrame.setVisibility(View.VISIBLE);
            } else {
                holder.mThumbnail.setVisibility(View.VISIBLE);
                holder.btn_cFrame.setVisibility(View.GONE);
            }
        }

        TemplateInfo info = getItem(position);

        Uri uri = Uri.parse(info.getTHUMB_URI());
        // The field is null in a freshly inflated holder, so the first bind always loads.
        if (holder.uri == null || !holder.uri.equals(uri)) {
            holder.uri = uri;
            // Android's getIdentifier returns 0 when no raw resource has that name. The no_image
            // drawable serves as both placeholder and error image. Disk and memory caching are
            // off, and the image is resized to 300 by 300 and center-cropped.
            try {
                // the thumbnail URI holds the name of a raw resource
                Glide.with(context)
                        .load(context.getResources().getIdentifier( info.getTHUMB_URI(),"raw",context.getPackageName()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .dontAnimate()
                        .override(300, 300)
                        .centerCrop()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(holder.mThumbnail);

            } catch (Exception e) {
                // holder.uri was already set before the load, so a failed item is not retried when
                // the same cell is rebound to it. The failure is only logged with the position.
                Log.i("error is", e.getMessage() + " ," + position);
            }
        }
        return convertView;
    }
}
