package models;

import android.content.Context;

import com.fenvaza.mallcomm.DataBaseWithORM.DBLikes;

/**
 * A stream post: its id, kind, title, the category it belongs to, and whether only a logged-in
 * user may open it. remote.api.database() reaches what is stored on the device for it.
 */
public class PostRecord {

    public final long id;
    public final PostType type;
    public final String title;
    public final String categoryKey;
    public final boolean loginRequired;
    public final Remote remote;
    private final int categoryId;

    public PostRecord(Context context, long id, int categoryId, String categoryKey, PostType type, String title, boolean loginRequired) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryKey = categoryKey;
        this.type = type;
        this.title = title;
        this.loginRequired = loginRequired;
        this.remote = new Remote(new Api(context, id));
    }

    public int getCategoryId() {
        return categoryId;
    }

    public static class Remote {

        public final Api api;

        Remote(Api api) {
            this.api = api;
        }
    }

    public static class Api {

        private final Context context;
        private final long postId;

        Api(Context context, long postId) {
            this.context = context;
            this.postId = postId;
        }

        /**
         * The post's stored like state.
         */
        public DBLikes database() {
            return new DBLikes(context, postId);
        }
    }
}
