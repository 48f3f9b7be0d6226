/*
 * Opens one template in an editor, lets the user place stickers on it, and saves the result as a
 * new USER template. onCreate finds the TemplateInfo by category and index through
 * DatabaseHandler, passes its FRAME_URI to a NewFragment in the frame container, and fills a
 * ViewPager with one sticker fragment per STICKER_FRAGMENTS entry. A sticker tap comes back
 * through onSnapFilter as a grid position and a category. The category picks the StickerGrid name
 * from STICKER_GRIDS, and the chosen drawable is added to the picture layout. saveFrame draws that
 * layout to a PNG in app storage, inserts a USER row whose thumbnail and frame are both that file,
 * and sets isFrameUpdated.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vallario.BabyStoryPhotoEditor.QuoreFragments.BabyFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.BirthDayFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.CartoonFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.DateFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.DaysFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.DueWeekFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.EasterFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.EveryDayFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.GetSnapListener;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.MheartFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.MomDadFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.MonthFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.MtextFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.NewFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.NumbersFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.ShapeFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.StarsFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.StatusFragment;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.StickerGrid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor. Shows the template at the extra index of its category's list, puts the tapped
 * stickers on it, and saves the picture as a USER frame.
 */
public class CreatePictureActivity extends FragmentActivity implements GetSnapListener {
    /**
     * Set by a save; My Frames reloads its list on resume while this is set.
     */
    public static boolean isFrameUpdated = false;
    /**
     * The grid shown by the sticker fragment that reports each category; 6 and 16 have none.
     */
    private static final String[] STICKER_GRIDS = {"ZeroGrid", "OneGrid", "TwoGrid", "ThreeGrid",
            "FourthGrid", "FiveGrid", null, "SevenGrid", "EightGrid", "NineGrid", "TenGrid", "ElavinGrid",
            "TulbGrid", "ThartinGrid", "ForthtinGrid", "babyGrid", null, "easterGrid"};
    /**
     * Pager pages in order. A page's index is only its pager position; the category a fragment
     * reports indexes the longer STICKER_GRIDS. For example, page 14, BabyFragment, reports
     * category 15, so its taps read babyGrid, as the editor test expects.
     */
    private static final Class<?>[] STICKER_FRAGMENTS = {EveryDayFragment.class, DueWeekFragment.class,
            DateFragment.class, StatusFragment.class, BirthDayFragment.class, DaysFragment.class,
            MonthFragment.class, ShapeFragment.class, StarsFragment.class, CartoonFragment.class,
            MomDadFragment.class, NumbersFragment.class, MtextFragment.class, MheartFragment.class,
            BabyFragment.class, EasterFragment.class};
    /**
     * The layout that stickers are added to and that saveFrame draws; the opening animation also
     * scales and moves it.
     */
    private FrameLayout picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_picture);
        picture = findViewById(R.id.picture);
        Intent intent = getIntent();
        // The Open item of My Frames' dialog passes no categoryName.
        String category = intent.getBooleanExtra("loadUserFrame", false) ? "USER" : intent.getStringExtra("categoryName");
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(this);
        // The index extra is a position in getTemplateList's insertion-ordered list, not a
        // TEMPLATE_ID; when the extra is missing it is 0, the category's first template.
        TemplateInfo info = dbHandler.getTemplateList(category).get(intent.getIntExtra("index", 0));
        // The handler is closed right after the read; the TemplateInfo was built from the cursor's
        // values and stays usable.
        dbHandler.close();
        // Runs only on a fresh start. After recreation the fragment manager restores the
        // NewFragment it already holds, so adding one again would stack a second frame, and the
        // animation is not replayed.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("thumbi_", info.getFRAME_URI());
            Fragment fragment = new NewFragment();
            fragment.setArguments(args);
            // commit() is asynchronous, so the fragment attaches when the main looper next runs,
            // not before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commit();
            // The grid that opens the editor sets this flag along with the thumbnail's left, top,
            // width and height extras, which growFromThumbnail reads.
            if (intent.getBooleanExtra("openingAnim", false)) {
                growFromThumbnail(intent);
            }
        }

        ViewPager stickers = findViewById(R.id.stickers);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, tagged by
        // pager id and position; getItem runs only for pages not already there.
        stickers.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fragment.instantiate uses the class's no-argument constructor and passes no
                // arguments, so each sticker fragment has to work without any.
                return Fragment.instantiate(CreatePictureActivity.this, STICKER_FRAGMENTS[position].getName());
            }

            @Override
            public int getCount() {
                return STICKER_FRAGMENTS.length;
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFrame();
            }
        });
    }

    /**
     * Starts the picture area at the tapped thumbnail's screen bounds and grows it to its place.
     */
    private void growFromThumbnail(final Intent intent) {
        // Waits for the first draw after layout, when the picture's size and screen position are
        // known; in onCreate both would still be zero.
        picture.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the setup runs once, because pre-draw fires before every frame,
                // including the animation's own frames.
                picture.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                picture.getLocationOnScreen(location);
                // Pivoting at the top-left corner lets scale and translation together map that
                // corner onto the thumbnail's corner.
                picture.setPivotX(0);
                picture.setPivotY(0);
                // Scale is thumbnail size over picture size: a 200 px wide thumbnail and a 1000 px
                // wide picture start at 0.2. Missing extras give 0, a collapsed start.
                picture.setScaleX((float) intent.getIntExtra("width", 0) / picture.getWidth());
                picture.setScaleY((float) intent.getIntExtra("height", 0) / picture.getHeight());
                // Translation is the pixel offset from the picture's laid-out corner to the
                // thumbnail's, so with pivot 0 the scaled picture sits exactly over the thumbnail.
                picture.setTranslationX(intent.getIntExtra("left", 0) - location[0]);
                picture.setTranslationY(intent.getIntExtra("top", 0) - location[1]);
                // Returns to the identity transform over 300 ms, ending in the layout position.
                picture.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300);
                // Returning true lets this frame draw, already at the starting transform.
                return true;
            }
        });
    }

    private void saveFrame() {
        // Sized from the picture's current layout; createBitmap throws on a zero width or height,
        // so the picture must be laid out before a save.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the picture layout and all its children, including every added sticker, into the
        // bitmap.
        picture.draw(new Canvas(bitmap));
        // The current time in milliseconds names the file, so saves made at different moments land
        // in different files in app-private storage.
        File file = new File(getFilesDir(), "frame_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails, no row is inserted and isFrameUpdated is left as it was.
            return;
        }
        String uri = Uri.fromFile(file).toString();
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(this);
        // The id 0 is never written, because the table assigns TEMPLATE_ID. The same file URI
        // serves as both thumbnail and frame, which FramesAdapter and the USER editor path both
        // read.
        dbHandler.insertTemplateInfo(new TemplateInfo(0, "USER", uri, uri));
        dbHandler.close();
        isFrameUpdated = true;
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSnapFilter(int position, int category) {
        // The language code saved in preferences; when it is empty, StickerGrid keeps the device's
        // locale.
        String language = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).getString("setLanguage", "");
        ImageView sticker = new ImageView(this);
        // Builds a new StickerGrid for each tap, probing resources for that grid, and takes the
        // drawable at the tapped position; category 0 with position 0 gives zerogrid_1.
        sticker.setImageDrawable(new StickerGrid(this, STICKER_GRIDS[category], language).getItem(position));
        // Each sticker is a new child, centred at its drawable's own size; FrameLayout draws later
        // children on top, so new stickers cover earlier ones.
        picture.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
