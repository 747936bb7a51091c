/*
 * Stores one post's like state in the likes table as the LikeState constant's name. Each call
 * opens and closes its own MallDatabase helper.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import models.LikeState;

/**
 * The stored like state of one post; None until one is saved.
 */
public class DBLikes {

    private final Context context;
    private final long postId;

    public DBLikes(Context context, long postId) {
        this.context = context;
        this.postId = postId;
    }

    public LikeState getLikeState() {
        MallDatabase database = new MallDatabase(context);
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT state FROM likes WHERE post_id = ?",
                new String[] { String.valueOf(postId) })) {
            // The stored text goes back through LikeState.valueOf, matching the name that
            // saveLikes writes. With no row, the state is None.
            return cursor.moveToFirst() ? LikeState.valueOf(cursor.getString(0)) : LikeState.None;
        } finally {
            database.close();
        }
    }

    public LikeState getLikes() {
        // Gives the same result as getLikeState.
        return getLikeState();
    }

    public void saveLikes(LikeState state) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        // Stored by name so that getLikeState can turn it back with valueOf. Any earlier row for
        // the post is replaced.
        values.put("state", state.name());
        MallDatabase database = new MallDatabase(context);
        try {
            database.getWritableDatabase().insertWithOnConflict("likes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            database.close();
        }
    }
}
