package com.user.grower_enquiry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's local store of mill data synchronized from the service: the supervisors of each year
 * and their villages, one row a supervisor, village and year.
 */
public class DataAdapter extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mill_data.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SUPERWISER = "superwiser";

    public DataAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SUPERWISER + " (id INTEGER PRIMARY KEY, sp_name TEXT, "
                + "sp_code TEXT, v_code TEXT, year TEXT, UNIQUE (sp_code, v_code, year))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUPERWISER);
        onCreate(db);
    }

    /** The highest supervisor row id stored, 0 when there is none. */
    public int getSuperwiserID() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + TABLE_SUPERWISER, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores {name, code, village, year} under id; the same supervisor, village and year stored
     * again replaces the earlier row.
     */
    public void updateSuperwiser(String[] data, int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("sp_name", data[0]);
        values.put("sp_code", data[1]);
        values.put("v_code", data[2]);
        values.put("year", data[3]);
        getWritableDatabase().insertWithOnConflict(TABLE_SUPERWISER, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The supervisors stored for the year, each as {code, name}, ordered by code. */
    public ArrayList<String[]> getSuperwisers(String year) {
        return query("SELECT sp_code, MAX(sp_name) FROM " + TABLE_SUPERWISER
                + " WHERE year = ? GROUP BY sp_code ORDER BY sp_code", year);
    }

    /** The village codes stored for the supervisor and year, each as {v_code}. */
    public ArrayList<String[]> getSuperwiserVillages(String spCode, String year) {
        return query("SELECT v_code FROM " + TABLE_SUPERWISER
                + " WHERE sp_code = ? AND year = ? ORDER BY v_code", spCode, year);
    }

    private ArrayList<String[]> query(String sql, String... args) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
