/*
 * Wraps a SQLite "favourites" table keyed by ringtone resource id. open() fetches a writable
 * database from the handler, the add, remove, check and list methods then work on it, and close()
 * closes the handler. open() must run first, because every query method uses the database field
 * that only open() sets.
 */
package com.melmemex.iphoneringtones.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melmemex.iphoneringtones.model.RingtoneModel;

import java.util.ArrayList;

public class SQLiteHelper {
    SQLiteDatabase database;
    SQLiteHandler dbHandler;

    public SQLiteHelper(Context context) {
        dbHandler = new SQLiteHandler(context);
        Log.e("database Path", context.getDatabasePath("iphone_ringtones.db").getAbsolutePath());
    }

    public void open() {
        database = dbHandler.getWritableDatabase();
    }

    public void close() {
        dbHandler.close();
    }

    public boolean addFavourite(RingtoneModel model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("resId", model.getResId());
        initialValues.put("name", model.getName());
        // insert returns the new row id, or -1 on failure, so only a positive id counts as added.
        return database.insert("favourites", null, initialValues) > 0;
    }

    public boolean removeFavourite(RingtoneModel model) {
        try {
            // Deletes every row with this resId and returns true if at least one went; it returns
            // false if none matched or the delete threw.
            if(database.delete("favourites", "resId=?", new String[]{String.valueOf(model.getResId())}) > 0)
                return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean isFavourire(RingtoneModel model){
        // Any returned row means favourite.
        String selectQuery = String.format("SELECT * FROM favourites WHERE resId = '%d'", model.getResId());
        Cursor cursor = database.rawQuery(selectQuery, null);
        boolean favourite = cursor != null && cursor.getCount() > 0;
        if(cursor != null)
            cursor.close();
        return favourite;
    }


    public ArrayList<RingtoneModel> getAllFavourites(){
        ArrayList<RingtoneModel> favourites = new ArrayList<>();
        String selectQuery = String.format("SELECT * FROM favourites");
        Cursor cursor = database.rawQuery(selectQuery, null);
        while (cursor.moveToNext()){
            // Reads by position, so the table must have resId in column 0 and name in column 1.
            RingtoneModel model = new RingtoneModel(cursor.getInt(0), cursor.getString(1));
            favourites.add(model);
        }
        cursor.close();
        return favourites;
    }
}
