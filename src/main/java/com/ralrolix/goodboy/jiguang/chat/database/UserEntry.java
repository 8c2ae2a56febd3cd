/*
 * Records which chat users have logged in on this device, in a SQLite table keyed by user name and
 * app key. getUser and save both go through ChatDbHelper. The helper creates the users table in
 * jchat.db on first open and is built anew whenever App.getInstance() differs from the context it
 * was made with. save replaces any row with the same pair, so saving the same user twice leaves
 * one row.
 */
package com.ralrolix.goodboy.jiguang.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrolix.goodboy.App;

/**
 * A chat user who has logged in on this device, kept in the chat database by user name and
 * app key.
 */
public class UserEntry {
    private static final String TABLE = "users";
    public String username;
    public String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    /**
     * The stored user with this name and app key, or null.
     */
    public static UserEntry getUser(String username, String appKey) {
        SQLiteDatabase db = ChatDbHelper.get().getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"username", "appkey"}, "username = ? AND appkey = ?",
                new String[]{String.valueOf(username), String.valueOf(appKey)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new UserEntry(cursor.getString(0), cursor.getString(1));
            }
            return null;
        } finally {
            // The cursor is closed in finally, so it is released on both the found and the
            // not-found path.
            cursor.close();
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("appkey", appKey);
        // The primary key covers both columns, so with CONFLICT_REPLACE a repeat save overwrites
        // the row instead of failing.
        ChatDbHelper.get().getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class ChatDbHelper extends SQLiteOpenHelper {
        private static ChatDbHelper instance;
        private final Context context;

        private ChatDbHelper(Context context) {
            super(context, "jchat.db", null, 1);
            this.context = context;
        }

        /**
         * One helper per application instance.
         */
        static synchronized ChatDbHelper get() {
            // The helper is rebuilt when the App instance changes, so it never keeps an older
            // Context. Because the method is synchronized, two threads cannot each create a
            // helper.
            if (instance == null || instance.context != App.getInstance()) {
                instance = new ChatDbHelper(App.getInstance());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite key allows one row per (username, appkey) pair; the same name under
            // two app keys gives two rows.
            db.execSQL("CREATE TABLE " + TABLE + " (username TEXT NOT NULL, appkey TEXT NOT NULL, PRIMARY KEY (username, appkey))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
