/*
 * Stores favourite channels in a SQLite table whose channel_id column is unique, so each channel
 * has at most one row. Adding uses insert-or-replace on that key, and removing deletes by it.
 * getFavRow and getAllData share one query helper that turns rows back into Channel objects,
 * ordered by the autoincrement id from newest to oldest. Every write and every query opens the
 * database, does its work and closes it again.
 */
package com.obvelix.lucky.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvelix.lucky.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite channels, one row per channel_id. Values always go in as parameters.
 */
public class DatabaseHandlerFavorite extends SQLiteOpenHelper {

    /**
     * Raising this version runs onUpgrade, which drops the table and so loses every stored
     * favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_favorite";
    private static final String TABLE_NAME = "tbl_favorite";

    private static final String KEY_ID = "id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL_NAME = "channel_name";
    private static final String KEY_CHANNEL_IMAGE = "channel_image";
    private static final String KEY_CHANNEL_URL = "channel_url";
    private static final String KEY_CHANNEL_DESCRIPTION = "channel_description";
    private static final String KEY_CHANNEL_TYPE = "channel_type";
    private static final String KEY_VIDEO_ID = "video_id";

    /**
     * Column order must match the argument order of the Channel constructor used in query. The
     * autoincrement id is left out because nothing reads it back.
     */
    private static final String[] COLUMNS = {KEY_CATEGORY_NAME, KEY_CHANNEL_ID, KEY_CHANNEL_NAME, KEY_CHANNEL_IMAGE,
            KEY_CHANNEL_URL, KEY_CHANNEL_DESCRIPTION, KEY_CHANNEL_TYPE, KEY_VIDEO_ID};

    public DatabaseHandlerFavorite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on channel_id is what makes CONFLICT_REPLACE in AddtoFavorite swap
        // the existing row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CATEGORY_NAME + " TEXT, "
                + KEY_CHANNEL_ID + " TEXT UNIQUE, "
                + KEY_CHANNEL_NAME + " TEXT, "
                + KEY_CHANNEL_IMAGE + " TEXT, "
                + KEY_CHANNEL_URL + " TEXT, "
                + KEY_CHANNEL_DESCRIPTION + " TEXT, "
                + KEY_CHANNEL_TYPE + " TEXT, "
                + KEY_VIDEO_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table with no migration, so an upgrade starts with no
        // favourites.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Adding a channel that is already stored replaces its row, so it moves to the top of the list.
     */
    public void AddtoFavorite(Channel channel) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_NAME, channel.category_name);
        values.put(KEY_CHANNEL_ID, channel.channel_id);
        values.put(KEY_CHANNEL_NAME, channel.channel_name);
        values.put(KEY_CHANNEL_IMAGE, channel.channel_image);
        values.put(KEY_CHANNEL_URL, channel.channel_url);
        values.put(KEY_CHANNEL_DESCRIPTION, channel.channel_description);
        values.put(KEY_CHANNEL_TYPE, channel.channel_type);
        values.put(KEY_VIDEO_ID, channel.video_id);
        SQLiteDatabase db = getWritableDatabase();
        // A replace deletes the old row and inserts a new one with a fresh, higher id, which is
        // why the channel sorts first under id DESC. SQLite's UNIQUE allows several NULL values,
        // so channels with a null channel_id are added again each time rather than replaced.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void RemoveFav(Channel channel) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches by channel_id only; the other fields of the Channel passed in are ignored.
        db.delete(TABLE_NAME, KEY_CHANNEL_ID + " = ?", new String[]{channel.channel_id});
        db.close();
    }

    /**
     * The stored row of this channel id: an empty list when it is not a favourite.
     */
    public List<Channel> getFavRow(String id) {
        // A null id returns an empty list without opening the database.
        if (id == null) return new ArrayList<>();
        return query(KEY_CHANNEL_ID + " = ?", new String[]{id});
    }

    /**
     * Every favourite, the most recently added first.
     */
    public List<Channel> getAllData() {
        // A null selection with no arguments matches every row.
        return query(null, null);
    }

    private List<Channel> query(String selection, String[] selectionArgs) {
        List<Channel> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Sorting by id DESC puts the last inserted or replaced row first.
        Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, KEY_ID + " DESC");
        while (cursor.moveToNext()) {
            // Indexes 0 to 7 follow the order of COLUMNS, not the table's own column order.
            list.add(new Channel(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getString(7)
            ));
        }
        cursor.close();
        // Closing here means the next call opens the database again.
        db.close();
        return list;
    }
}
