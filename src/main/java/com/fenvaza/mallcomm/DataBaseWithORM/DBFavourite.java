/*
 * Reads and writes one post's favourite flag in the favourites table. Each call opens its own
 * MallDatabase helper and closes it when done, so nothing stays open between calls.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The stored favourite flag of one post.
 */
public class DBFavourite {

    private final Context context;
    private final long postId;

    public DBFavourite(Context context, long postId) {
        this.context = context;
        this.postId = postId;
    }

    public boolean isFavourite() {
        MallDatabase database = new MallDatabase(context);
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT favourite FROM favourites WHERE post_id = ?",
                new String[] { String.valueOf(postId) })) {
            // No row means not favourite, and update writes the flag as 1 or 0.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            database.close();
        }
    }

    public void update(int categoryId, boolean favourite) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("category_id", categoryId);
        values.put("favourite", favourite ? 1 : 0);
        MallDatabase database = new MallDatabase(context);
        try {
            // post_id is the primary key, so the replace overwrites the post's earlier row, its
            // category id included.
            database.getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            database.close();
        }
    }
}
