/*
 * Exercises the launcher's three pages through Robolectric, as a user would reach them. Static
 * helpers, shared with EditorTest, launch MainActivity on a chosen page, find a page's fragment by
 * the pager's tag and its GridView, tap or long-press a cell, and add a USER frame backed by a
 * real file. The tests cover page titles, the seeded grids and their placeholder cell, and the
 * instruction panel's states. They also cover the Remove_Watermark broadcast and deleting user
 * frames with their files and component rows, including the error and cancel paths. isFrameUpdated
 * is cleared before each test because it is static.
 */
package com.vallario.BabyStoryPhotoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The launcher's pages: the template grids and My Frames, as a user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    private Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetFlag() {
        CreatePictureActivity.isFrameUpdated = false;
    }

    static ActivityController<MainActivity> launch(int page) {
        // setup() takes the activity to resumed and visible, so the pager has created its first
        // pages.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static View page(MainActivity activity, int page) {
        // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
    }

    static GridView grid(MainActivity activity, int page) {
        return page(activity, page).findViewById(R.id.gridview);
    }

    static void tap(GridView grid, int position) {
        // Passes the cell view and its position as both position and id. getChildAt needs the cell
        // laid out, so the position must be among the visible children.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static Dialog longPress(GridView grid, int position) {
        // Calls the grid's long-click listener directly and returns the dialog it opened, which is
        // the latest one Robolectric recorded.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Adds a USER frame whose thumbnail is a real file, as the editor's save does.
     */
    static int addUserFrame(Context context, String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // Fails if the file already exists, so names must be unique within a test.
        assertTrue(file.createNewFile());
        String uri = Uri.fromFile(file).toString();
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(context);
        // The returned row id is the TEMPLATE_ID that delete tests and component rows refer to.
        int id = (int) dbHandler.insertTemplateInfo(new TemplateInfo(0, "USER", uri, uri));
        dbHandler.close();
        return id;
    }

    @Test
    public void launcherShowsThreeTitledPages() {
        // Opening page 2 makes the pager create that page, so its fragment can be found by tag
        // along with the others.
        MainActivity activity = launch(2).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Titles come from string resources, so these literals follow the default-locale strings.
        assertEquals("Frames", pager.getAdapter().getPageTitle(0));
        assertEquals("More Frames", pager.getAdapter().getPageTitle(1));
        assertEquals("My Frames", pager.getAdapter().getPageTitle(2));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2") instanceof FragmentMyFrames);
    }

    @Test
    public void defaultPageShowsSeedWithPlaceholderInCellZeroAndFirstPageHasNone() {
        MainActivity activity = launch(0).get();
        GridView grid = grid(activity, 0);
        // Three seeded DEFAULT templates in insertion order, def_free first.
        assertEquals(3, grid.getCount());
        assertEquals("def_free", ((TemplateInfo) grid.getItemAtPosition(0)).getTHUMB_URI());
        // Cell 0 shows the create placeholder instead of its thumbnail; other cells do not, and
        // the FIRST page has no placeholder at all.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.btn_cFrame).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.thumbnail_image).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.btn_cFrame).getVisibility());
        // A non-empty category hides the instruction panel.
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.inst_rel).getVisibility());
        GridView first = grid(activity, 1);
        assertEquals(2, first.getCount());
        assertEquals(View.GONE, first.getChildAt(0).findViewById(R.id.btn_cFrame).getVisibility());
    }

    @Test
    public void emptyCategoryShowsInstructionPanel() {
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(context);
        // Every FIRST row is removed through deleteTemplateInfo before launch, so the page finds
        // an empty category.
        for (TemplateInfo info : dbHandler.getTemplateList("FIRST")) {
            dbHandler.deleteTemplateInfo(info.getTEMPLATE_ID());
        }
        dbHandler.close();
        MainActivity activity = launch(1).get();
        assertEquals(0, grid(activity, 1).getCount());
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.inst_rel).getVisibility());
    }

    @Test
    public void removeWatermarkBroadcastReopensLastTappedFirstTemplate() {
        MainActivity activity = launch(1).get();
        // Tapping the second FIRST cell makes it the last tapped template.
        tap(grid(activity, 1), 1);
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePictureActivity.class.getName(), tapped.getComponent().getClassName());
        // The broadcast makes the launcher start the editor again for that template, with the same
        // index and category and no user-frame flag.
        activity.sendBroadcast(new Intent("Remove_Watermark"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePictureActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("index", -1));
        assertEquals("FIRST", again.getStringExtra("categoryName"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(again.getBooleanExtra("loadUserFrame", true));
    }

    @Test
    public void myFramesPanelHasThreeStates() throws Exception {
        // The text shown with no user frames: two instruction strings joined by a newline.
        String create = context.getString(R.string.instruction_for_frames) + "\n" + context.getString(R.string.instruction_for_frames1);
        View page = page(launch(2).get(), 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.inst_rel).getVisibility());
        assertEquals(create, ((TextView) page.findViewById(R.id.create_instr)).getText().toString());

        addUserFrame(context, "a.png");
        addUserFrame(context, "b.png");
        // Relaunches each time so My Frames reads the database again.
        page = page(launch(2).get(), 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.inst_rel).getVisibility());
        // With two frames the panel stays but switches to the options instruction.
        assertEquals(context.getString(R.string.instruction_for_options), ((TextView) page.findViewById(R.id.create_instr)).getText().toString());

        addUserFrame(context, "c.png");
        page = page(launch(2).get(), 2);
        // A third frame hides the panel and shows all three cells.
        assertEquals(View.GONE, page.findViewById(R.id.inst_rel).getVisibility());
        assertEquals(3, ((GridView) page.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void deleteRemovesRowFilesAndImagesAndShrinksGrid() throws Exception {
        int templateId = addUserFrame(context, "thumb.png");
        File image = new File(context.getFilesDir(), "image.png");
        assertTrue(image.createNewFile());
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(context);
        // Builds the chain by hand: a SHAPE row owned by the template, then an IMAGE row owned by
        // that shape's COMP_ID and pointing at a real file.
        ContentValues shape = new ContentValues();
        shape.put("TEMPLATE_ID", templateId);
        shape.put("COMP_TYPE", "SHAPE");
        int shapeId = (int) dbHandler.getWritableDatabase().insert("COMPONENTS", null, shape);
        ContentValues imageRow = new ContentValues();
        imageRow.put("TEMPLATE_ID", shapeId);
        imageRow.put("COMP_TYPE", "IMAGE");
        imageRow.put("RES_ID", Uri.fromFile(image).toString());
        dbHandler.getWritableDatabase().insert("COMPONENTS", null, imageRow);
        dbHandler.close();

        MainActivity activity = launch(2).get();
        // Long-press on the only cell and choose Delete.
        longPress(grid(activity, 2), 0).findViewById(R.id.delete).performClick();

        // Delete must remove the thumbnail file, the image file, the template row, the shape row
        // and the image row, then empty the grid and show the panel again.
        assertEquals(context.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(context.getFilesDir(), "thumb.png").exists());
        assertFalse(image.exists());
        dbHandler = DatabaseHandler.getDbHandler(context);
        assertEquals(0, dbHandler.getTemplateList("USER").size());
        assertEquals(0, dbHandler.getComponentInfoList(templateId, "SHAPE").size());
        assertEquals(0, dbHandler.getComponentInfoList(shapeId, "IMAGE").size());
        dbHandler.close();
        assertEquals(0, grid(activity, 2).getCount());
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.inst_rel).getVisibility());
    }

    @Test
    public void deleteOfFrameWithMissingThumbnailStillShrinksGrid() throws Exception {
        addUserFrame(context, "lost.png");
        // The row stays but its file is gone; delete must still report success and update the
        // grid.
        assertTrue(new File(context.getFilesDir(), "lost.png").delete());
        MainActivity activity = launch(2).get();

        longPress(grid(activity, 2), 0).findViewById(R.id.delete).performClick();
        assertEquals(context.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(activity, 2).getCount());
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.inst_rel).getVisibility());
    }

    @Test
    public void deleteOfVanishedRowShowsErrorAndCancelCloses() throws Exception {
        int templateId = addUserFrame(context, "gone.png");
        MainActivity activity = launch(2).get();
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(context);
        // The row is removed outside the launcher, so the grid still shows a frame whose row no
        // longer exists.
        dbHandler.deleteTemplateInfo(templateId);
        dbHandler.close();

        Dialog dialog = longPress(grid(activity, 2), 0);
        dialog.findViewById(R.id.delete).performClick();
        // Delete then reports an error, closes the dialog and leaves the grid at one cell.
        assertEquals(context.getString(R.string.del_error_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(1, grid(activity, 2).getCount());

        dialog = longPress(grid(activity, 2), 0);
        // Cancel closes the dialog and leaves the frame's file in place.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(context.getFilesDir(), "gone.png").exists());
    }
}
