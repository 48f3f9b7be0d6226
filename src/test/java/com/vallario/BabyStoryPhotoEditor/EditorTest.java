/*
 * Drives the editor under Robolectric the way the launcher's grids start it, by capturing the
 * Intent that a grid tap or the My Frames Open item would start and building CreatePictureActivity
 * from it. open waits for the frame to load by stepping the main looper until the progress bar
 * hides. shownColor and rawColor compare one pixel of the shown bitmap with the expected raw
 * image. Other tests place stickers through the sticker pager and check saving and StickerGrid's
 * counts. Each test starts with isFrameUpdated cleared, since the static flag outlives a single
 * test.
 */
package com.vallario.BabyStoryPhotoEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.vallario.BabyStoryPhotoEditor.QuoreFragments.StickerGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The editor as the grids open it: the frame it shows, stickers, save.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the host's part: Robolectric does not create manifest providers
        Robolectric.setupContentProvider(PicassoProvider.class);
        CreatePictureActivity.isFrameUpdated = false;
    }

    private static CreatePictureActivity open(Intent intent) throws InterruptedException {
        CreatePictureActivity editor = Robolectric.buildActivity(CreatePictureActivity.class, intent).setup().get();
        // Up to 200 rounds of 50 ms looper time plus a 10 ms real sleep give background loading
        // about two seconds of wall time; if the bar never hides, the editor is returned anyway
        // and shownColor fails.
        for (int i = 0; i < 200 && editor.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return editor;
    }

    private static int shownColor(CreatePictureActivity editor) {
        assertEquals(View.GONE, editor.findViewById(R.id.progressbar).getVisibility());
        // Comparing the single pixel at (5, 5) tells frames apart only where the raw images differ
        // at that point.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private int rawColor(int rawId) {
        // The same pixel read straight from the raw resource, as the reference for what the editor
        // shows.
        return ((BitmapDrawable) context.getDrawable(rawId)).getBitmap().getPixel(5, 5);
    }

    @Test
    public void tapOnDefaultTemplateOpensItsFrame() throws Exception {
        MainActivity activity = FramesTest.launch(0).get();
        // Index 2 on the DEFAULT page is the third seeded template, def_sky, so the editor should
        // show that image.
        FramesTest.tap(FramesTest.grid(activity, 0), 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("index", -1));
        assertTrue(intent.getBooleanExtra("openingAnim", false));
        assertEquals(rawColor(R.raw.def_sky), shownColor(open(intent)));
    }

    @Test
    public void openItemOfMyFramesOpensUserFrameAtIndex() throws Exception {
        for (int raw : new int[]{R.raw.first_mint, R.raw.first_lemon}) {
            // addUserFrame creates empty files named after the raw ids; the copy then fills each
            // with its raw image so the editor has something to decode.
            FramesTest.addUserFrame(context, raw + ".png");
            copy(context.getResources().openRawResource(raw), new File(context.getFilesDir(), raw + ".png"));
        }
        MainActivity activity = FramesTest.launch(2).get();
        // Long-press on the second cell, then Open; position 1 in the USER list is first_lemon's
        // row.
        FramesTest.longPress(FramesTest.grid(activity, 2), 1).findViewById(R.id.open).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With no category extra, the USER category has to come from the loadUserFrame flag.
        assertNull(intent.getStringExtra("categoryName"));
        assertEquals(rawColor(R.raw.first_lemon), shownColor(open(intent)));
    }

    @Test
    public void saveAddsPngUserFrameThatMyFramesShowsOnResume() throws Exception {
        ActivityController<MainActivity> main = FramesTest.launch(2);
        // My Frames starts empty, since each test gets a fresh database.
        assertEquals(0, FramesTest.grid(main.get(), 2).getCount());
        // Taps the first FIRST template, then pauses the launcher as starting the editor would, so
        // the later resume can reload.
        FramesTest.tap(FramesTest.grid(main.get(), 1), 0);
        main.pause();
        // Builds the editor from the captured Intent and presses save.
        open(shadowOf(main.get()).getNextStartedActivity()).findViewById(R.id.save).performClick();
        main.resume();
        // Runs work posted during resume before the grid is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CreatePictureActivity.isFrameUpdated);
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(context);
        ArrayList<TemplateInfo> frames = dbHandler.getTemplateList("USER");
        dbHandler.close();
        assertEquals(1, frames.size());
        // The saved file's first four bytes must match the PNG signature.
        byte[] signature = new byte[4];
        InputStream in = new FileInputStream(Uri.parse(frames.get(0).getTHUMB_URI()).getPath());
        in.read(signature);
        in.close();
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);
        // The grid grew after resume because the save set isFrameUpdated.
        assertEquals(1, FramesTest.grid(main.get(), 2).getCount());
    }

    @Test
    public void stickerTapPutsThatGridsStickerOnPicture() throws Exception {
        // No index extra, so the first DEFAULT template is shown.
        CreatePictureActivity editor = open(new Intent(context, CreatePictureActivity.class).putExtra("categoryName", "DEFAULT"));
        FrameLayout picture = editor.findViewById(R.id.picture);
        // Page 14 is BabyFragment, which reports category 15, babyGrid; position 1 is its second
        // sticker, babygrid_2.
        tapSticker(editor, 14, 1);
        assertEquals(R.drawable.babygrid_2, stickerOn(picture));
        // Page 0 gives zerogrid_1; stickerOn reads the last child, so each check sees only the
        // sticker just added.
        tapSticker(editor, 0, 0);
        assertEquals(R.drawable.zerogrid_1, stickerOn(picture));
    }

    private static void tapSticker(CreatePictureActivity editor, int page, int position) {
        ((ViewPager) editor.findViewById(R.id.stickers)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilds FragmentPagerAdapter's tag, android:switcher:<pager id>:<position>, to find the
        // page fragment.
        View fragment = editor.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.stickers + ":" + page).getView();
        FramesTest.tap((GridView) fragment.findViewById(R.id.grid), position);
    }

    private static int stickerOn(FrameLayout picture) {
        ImageView sticker = (ImageView) picture.getChildAt(picture.getChildCount() - 1);
        // Robolectric records which resource a drawable came from, so the check compares resource
        // ids, not pixels.
        return shadowOf(sticker.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stickerGridListsExactlyItsStickers() {
        // babyGrid has two stickers and easterGrid in French also finds two, while a grid with no
        // _1 drawable is empty.
        assertEquals(2, new StickerGrid(context, "babyGrid", "").getCount());
        assertEquals(2, new StickerGrid(context, "easterGrid", "fr").getCount());
        assertEquals(0, new StickerGrid(context, "SixGrid", "").getCount());
    }

    @Test
    public void emptyFrameUriStartsNoLoad() throws Exception {
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(context);
        // The only USER row, with empty URIs, so loadUserFrame with index 0 opens it.
        dbHandler.insertTemplateInfo(new TemplateInfo(0, "USER", "", ""));
        dbHandler.close();
        CreatePictureActivity editor = open(new Intent(context, CreatePictureActivity.class).putExtra("loadUserFrame", true));
        // After open's full wait the progress bar must still be visible and the image view still
        // empty.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.progressbar).getVisibility());
        assertNull(((ImageView) editor.findViewById(R.id.imageView)).getDrawable());
    }

    private static void copy(InputStream in, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream and at least one byte otherwise for a non-empty buffer,
        // so > 0 stops exactly at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
