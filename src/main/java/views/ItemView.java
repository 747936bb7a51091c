/*
 * Shows one mall item as a plain text view of its category id and item id. It gives the base
 * screen no action, so getAction returns null.
 */
package views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import events.ActionEvent;

import models.CategoryRecord;

/**
 * The screen of one mall item, named by its category id and id.
 */
public class ItemView extends ActionEvent {

    private final int categoryId;
    private final long id;

    public ItemView(CategoryRecord category, int categoryId, long id) {
        super(category, null);
        this.categoryId = categoryId;
        this.id = id;
    }

    public static ActionEvent create(CategoryRecord category, int categoryId, long id) {
        return new ItemView(category, categoryId, id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // The int and the long are joined as a string with no formatting. For category 7 and item
        // 12 the text reads "7/12".
        view.setText(categoryId + "/" + id);
        return view;
    }
}
