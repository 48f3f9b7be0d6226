/*
 * Launches MainActivity under Robolectric at a fixed screen size, prints the pager's page titles,
 * then runs the main looper long enough for pending loads to settle. It then reports each cell of
 * the first fragment's grid with its thumbnail URI and whether the Create placeholder is showing,
 * and renders the window into a PNG.
 */
package com.vallario.BabyStoryPhotoEditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host: mvn test -Dtest=StartApp. Prints the launcher's
 * pages and the DEFAULT grid's cells and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registered before the activity starts so Picasso's provider is in place when the
        // activity sets up.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("page " + i + ": " + pager.getAdapter().getPageTitle(i));
        }
        // 100 rounds of 50 ms give 5 s of simulated main-looper time, and the 10 ms real sleeps
        // add about 1 s for background threads to post their results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Assumes the first fragment holds the grid and already has its view.
        GridView grid = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            // Child index matches adapter position only while every item is laid out from position
            // 0.
            View cell = grid.getChildAt(i);
            boolean placeholder = cell.findViewById(R.id.btn_cFrame).getVisibility() == View.VISIBLE;
            System.out.println("DEFAULT cell " + i + ": " + ((TemplateInfo) grid.getItemAtPosition(i)).getTHUMB_URI()
                    + (placeholder ? " (shows the Create placeholder)" : ""));
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already be measured; the 360x640 dp xhdpi qualifier makes it
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The screenshot.dir system property overrides the default target directory.
        File file = new File(System.getProperty("screenshot.dir", "target"), "screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
