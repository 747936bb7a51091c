package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for the data-binding runtime (not served here): the base of a layout's binding, with the
 * members the app calls. It holds the inflated root; the one binding here (map_fragment) has no
 * variables, so it keeps no lifecycle owner to observe them with.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    }
}
