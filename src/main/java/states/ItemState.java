package states;

import models.CategoryRecord;
import models.PostRecord;

/**
 * A mall item (a shop, a product ...) as a screen shows it.
 */
public class ItemState extends PostState {

    public ItemState(CategoryRecord category, PostRecord post) {
        super(category, post);
    }
}
