package states;

import androidx.lifecycle.MutableLiveData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import core.Subscriber;
import core.Target;

import events.EventData;

import models.CategoryRecord;
import models.PostRecord;

/**
 * A post or item as one screen shows it. While shown (attach to detach) it receives each
 * subscriber posted on the event bus and runs it on itself, so every copy of a post stays in step.
 */
public abstract class PostState implements Target, EventData {

    public final CategoryRecord category;
    public final PostRecord post;
    public final MutableLiveData<Boolean> favourite = new MutableLiveData<>();

    protected PostState(CategoryRecord category, PostRecord post) {
        this.category = category;
        this.post = post;
        this.favourite.setValue(false);
    }

    public void attach() {
        EventBus.getDefault().register(this);
    }

    public void detach() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void run(Subscriber subscriber) {
        subscriber.onEvent(this);
    }

    @Override
    public <T> T cast(Class<T> klass) {
        return klass.isInstance(this) ? klass.cast(this) : null;
    }
}
