/*
 * Keeps templates and their components in one SQLite database, creating both tables and seeding
 * the shipped templates the first time it opens. Reads return new ArrayLists ordered by id:
 * templates filtered by category, and components filtered by owner id and type. Components link in
 * two steps, with SHAPE rows pointing at a template and IMAGE rows at a shape. Removing a template
 * fully therefore needs deleteTemplateInfo for its shapes and deleteComponentImageInfo for each
 * shape's images.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The templates and their components. The templates that ship with the app are seeded on
 * creation; their THUMB_URI names a raw resource and their FRAME_URI loads that same resource.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "frames.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_TEMPLATES = "TEMPLATES";
    private static final String TABLE_COMPONENTS = "COMPONENTS";
    /**
     * Raw resource names of the shipped templates, by category. The first DEFAULT one is the free
     * template, whose cell shows the create placeholder.
     */
    private static final String[][] SEED = {
            {"DEFAULT", "def_free"}, {"DEFAULT", "def_rose"}, {"DEFAULT", "def_sky"},
            {"FIRST", "first_mint"}, {"FIRST", "first_lemon"}};
    /**
     * The application context given by getDbHandler; onCreate uses it to build the raw-resource
     * URIs of the seed.
     */
    private Context context;

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Each call returns a new helper on the application context, which the caller closes when
     * done, as the activities and tests do.
     */
    public static DatabaseHandler getDbHandler(Context context) {
        return new DatabaseHandler(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps TEMPLATE_IDs rising and never reused, so ordering by id matches
        // insertion order even after deletes.
        db.execSQL("CREATE TABLE " + TABLE_TEMPLATES + " (TEMPLATE_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " TEMPLATE_CATEGORY TEXT, THUMB_URI TEXT, FRAME_URI TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_COMPONENTS + " (COMP_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " TEMPLATE_ID INTEGER, COMP_TYPE TEXT, RES_ID TEXT)");
        // Seeded in array order, so def_free gets the lowest DEFAULT id and becomes position 0 of
        // that category's list.
        for (String[] seed : SEED) {
            insertTemplateInfo(db, new TemplateInfo(0, seed[0], seed[1],
                    "android.resource://" + context.getPackageName() + "/raw/" + seed[1]));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row's TEMPLATE_ID.
     */
    public long insertTemplateInfo(TemplateInfo info) {
        // Opening the writable database here creates the tables and the seed on first use.
        return insertTemplateInfo(getWritableDatabase(), info);
    }

    /**
     * Takes the database as a parameter because onCreate cannot call getWritableDatabase on its
     * own helper without re-entering the open. Returns -1 if SQLite rejects the row.
     */
    private long insertTemplateInfo(SQLiteDatabase db, TemplateInfo info) {
        ContentValues values = new ContentValues();
        values.put("TEMPLATE_CATEGORY", info.getTEMPLATE_CATEGORY());
        values.put("THUMB_URI", info.getTHUMB_URI());
        values.put("FRAME_URI", info.getFRAME_URI());
        // TEMPLATE_ID is not put, so the table assigns it, and the returned row id is that new
        // TEMPLATE_ID.
        return db.insert(TABLE_TEMPLATES, null, values);
    }

    /**
     * In insertion order, which the grid positions and the editor's index both rely on.
     */
    public ArrayList<TemplateInfo> getTemplateList(String category) {
        ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
        // The category is bound as a parameter; an unknown category gives an empty list, not an
        // error.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT TEMPLATE_ID, TEMPLATE_CATEGORY, THUMB_URI, FRAME_URI FROM "
                + TABLE_TEMPLATES + " WHERE TEMPLATE_CATEGORY = ? ORDER BY TEMPLATE_ID", new String[]{category});
        while (cursor.moveToNext()) {
            list.add(new TemplateInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }

    public ArrayList<ComponentInfo> getComponentInfoList(int templateId, String type) {
        ArrayList<ComponentInfo> list = new ArrayList<ComponentInfo>();
        // ORDER BY COMP_ID returns components in the order they were inserted.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COMP_ID, TEMPLATE_ID, COMP_TYPE, RES_ID FROM "
                + TABLE_COMPONENTS + " WHERE TEMPLATE_ID = ? AND COMP_TYPE = ? ORDER BY COMP_ID",
                new String[]{String.valueOf(templateId), type});
        while (cursor.moveToNext()) {
            list.add(new ComponentInfo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }

    /**
     * Removes the template row and its own components. IMAGE components hold a shape's COMP_ID,
     * not a template id, so they stay for deleteComponentImageInfo.
     */
    public boolean deleteTemplateInfo(int templateId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(templateId)};
        // Components go first so no SHAPE row is left pointing at a removed template; IMAGE rows
        // are left out of this delete on purpose.
        db.delete(TABLE_COMPONENTS, "TEMPLATE_ID = ? AND COMP_TYPE != 'IMAGE'", args);
        // True only if a template row matched; an id already gone returns false, and My Frames
        // then reports an error, as a launcher test checks.
        return db.delete(TABLE_TEMPLATES, "TEMPLATE_ID = ?", args) > 0;
    }

    /**
     * The argument is matched against IMAGE rows' TEMPLATE_ID, which holds their shape's COMP_ID,
     * so callers pass a shape's id here.
     */
    public void deleteComponentImageInfo(int templateId) {
        getWritableDatabase().delete(TABLE_COMPONENTS, "TEMPLATE_ID = ? AND COMP_TYPE = 'IMAGE'",
                new String[]{String.valueOf(templateId)});
    }
}
