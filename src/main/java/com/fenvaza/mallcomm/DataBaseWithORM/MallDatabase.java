/*
 * Opens mallcomm.db at schema version 1 and, on first use, creates three tables keyed by post id.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite file: what the user marked on each post (favourite, like, read).
 */
public class MallDatabase extends SQLiteOpenHelper {

    public MallDatabase(Context context) {
        // SQLiteOpenHelper calls onCreate only when the file does not exist yet.
        super(context, "mallcomm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table holds at most one row per post, since post_id is the primary key.
        db.execSQL("CREATE TABLE favourites (post_id INTEGER PRIMARY KEY, category_id INTEGER, favourite INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE likes (post_id INTEGER PRIMARY KEY, state TEXT NOT NULL)");
        db.execSQL("CREATE TABLE read_posts (post_id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
