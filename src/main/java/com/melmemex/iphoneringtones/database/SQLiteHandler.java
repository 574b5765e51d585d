package com.melmemex.iphoneringtones.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the favourites table. Its columns are resId then name, in that order, since
 * SQLiteHelper.getAllFavourites reads them by index.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iphone_ringtones.db";
    private static final int DATABASE_VERSION = 1;

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favourites (resId INTEGER, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(db);
    }
}
