/*
 * Lists a named set of sticker drawables for a GridView and returns each one as a Drawable. The
 * constructor builds a Resources object for the requested language, then probes drawable names in
 * sequence and keeps the ids it finds. getCount, getItem and getView all read that one list.
 */
package com.vallario.BabyStoryPhotoEditor.QuoreFragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stickers of one grid: the drawables named gridName in lower case, "_" and 1, 2, ... up to
 * the first that is missing, read in the given language where a set for it exists.
 */
public class StickerGrid extends BaseAdapter {
    private Context context;
    private Resources resources;
    /**
     * Resource ids in probe order; position n holds the sticker numbered n + 1.
     */
    private ArrayList<Integer> stickers = new ArrayList<Integer>();

    public StickerGrid(Context context, String gridName, String language) {
        this.context = context;
        // A copy of the configuration, so setting its locale leaves the app's own resources
        // unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (!language.equals("")) {
            config.setLocale(new Locale(language));
        }
        // Resources from this context pick the language-qualified file for each drawable; the
        // resource ids stay the same across languages.
        resources = context.createConfigurationContext(config).getResources();
        // Lower-cased with Locale.ROOT, so "babyGrid" probes babygrid_1, babygrid_2 and so on,
        // whatever the device locale.
        String prefix = gridName.toLowerCase(Locale.ROOT) + "_";
        int id;
        // Probing stops at the first missing number. With babygrid_1 and babygrid_2 present and
        // babygrid_3 absent the count is 2; a name with no _1 gives an empty grid.
        while ((id = resources.getIdentifier(prefix + (stickers.size() + 1), "drawable", context.getPackageName())) != 0) {
            stickers.add(id);
        }
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Drawable getItem(int position) {
        // Read from the language-specific resources, so a sticker placed on the picture matches
        // the one shown in the grid.
        return resources.getDrawable(stickers.get(position), null);
    }

    @Override
    public long getItemId(int position) {
        // The resource id doubles as the item id.
        return stickers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 56 dp converted to pixels by the screen density, for example 112 px at density 2.
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        imageView.setImageDrawable(getItem(position));
        return imageView;
    }
}
