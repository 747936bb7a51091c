package states;

import androidx.lifecycle.MutableLiveData;

import models.CategoryRecord;
import models.LikeState;
import models.PostRecord;

/**
 * A stream post as a screen shows it, with the user's read mark and like state.
 */
public class DisplayState extends PostState {

    public final MutableLiveData<Boolean> read = new MutableLiveData<>();
    public final MutableLiveData<LikeState> likes = new MutableLiveData<>();

    public DisplayState(CategoryRecord category, PostRecord post) {
        super(category, post);
        this.read.setValue(false);
        this.likes.setValue(LikeState.None);
    }

    /**
     * Only a logged-in user may open a protected post.
     */
    public boolean isProtected() {
        return post.loginRequired;
    }
}
