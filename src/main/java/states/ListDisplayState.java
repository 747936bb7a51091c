package states;

import models.CategoryRecord;
import models.PostRecord;

/**
 * A post shown as a row of a category's list.
 */
public class ListDisplayState extends DisplayState {

    public ListDisplayState(CategoryRecord category, PostRecord post) {
        super(category, post);
    }
}
