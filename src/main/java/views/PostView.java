package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import events.ActionEvent;

import models.CategoryRecord;
import models.PostRecord;

/**
 * The screen of one post: its title, then the ids of the related posts it was opened with.
 * When refreshed it also shows the like state stored for the post.
 */
public class PostView extends ActionEvent {

    private final PostRecord post;
    private final List<PostRecord> items;

    @SuppressWarnings("unchecked")
    public PostView(CategoryRecord category, PostRecord post, List items, String action) {
        super(category, action);
        this.post = post;
        this.items = items;
    }

    public static ActionEvent create(CategoryRecord category, PostRecord post, List items, String action) {
        return new PostView(category, post, items, action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder(post.title);
        if (isRefreshRequested()) {
            text.append('\n').append(post.remote.api.database().getLikeState());
        }
        for (PostRecord item : items) {
            text.append('\n').append(item.id);
        }
        TextView view = new TextView(inflater.getContext());
        view.setText(text);
        return view;
    }
}
