/*
 * Records read posts as bare post ids in read_posts, and a post counts as read exactly when its id
 * has a row. Each call opens and closes its own MallDatabase helper.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Whether one post has been read.
 */
public class DBRead {

    private final Context context;
    private final long postId;

    public DBRead(Context context, long postId) {
        this.context = context;
        this.postId = postId;
    }

    public boolean isRead() {
        MallDatabase database = new MallDatabase(context);
        try (Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT 1 FROM read_posts WHERE post_id = ?",
                new String[] { String.valueOf(postId) })) {
            // Only whether a row exists matters, since the query selects the constant 1.
            return cursor.moveToFirst();
        } finally {
            database.close();
        }
    }

    public void markRead() {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        MallDatabase database = new MallDatabase(context);
        try {
            // Ignoring the conflict makes marking a post twice harmless, because the existing row
            // stays.
            database.getWritableDatabase().insertWithOnConflict("read_posts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } finally {
            database.close();
        }
    }
}
