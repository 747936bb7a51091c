/*
 * Binds a ToggleViewModel to a clickable row holding a toggle image and a description text. The
 * model's checked LiveData is observed as local field 0 and drives the image, while the
 * description is read from the model when the model changes. Clicks on the root row reach onClick
 * through a ClickDispatcher, which hands them to the model's onAction. dirtyFlags uses bit 1 for a
 * checked change, bit 2 for a new model and bit 4 for a full rebind, and k applies each view only
 * under its own mask.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.x_2;

import actions.ActionHandler;
import bindingadapters.TextBindingAdapter;
import com.fenvaza.mallcomm.views.CustomFontTextView;
import com.fenvaza.mallcomm.views.ToggleImageView;
import listeners.ClickDispatcher;
import toggles.ToggleViewModel;

public class ToggleBinding extends BaseToggleBinding implements ClickDispatcher.ClickCallback {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;

    private final LinearLayout root;
    private final ToggleImageView toggleImage;
    private long dirtyFlags = -1L;
    /**
     * Built once in the constructor with source id 1, and attached to the root only on a full
     * rebind.
     */
    private final android.view.View.OnClickListener clickListener;

    public ToggleBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private ToggleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single local field id that D routes.
        super(bindingComponent, root, 1
                , (CustomFontTextView) bindings[1]
                );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.toggleImage = (ToggleImageView) bindings[2];
        this.toggleImage.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickDispatcher(this, 1);
        // y comes after clickListener is built, since the full-rebind bit it sets is the one under
        // which k attaches that listener.
        y();
    }

    /**
     * Only fieldId 0 counts as a change of the checked LiveData; bit 1 reruns the image update.
     */
    private boolean onChangeChecked(x_2 arg0, int arg1) {
        if (arg1 == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean D(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return onChangeChecked((x_2) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean O(int variableId, Object variable) {
        boolean variableSet = true;
        if (3 == variableId) {
            setToggleModel((ToggleViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 2 passes the 0x7 and 0x6 masks, so a new model re-registers checked and re-reads the
     * description. It does not reattach the click listener.
     */
    public void setToggleModel(ToggleViewModel ToggleModel) {
        this.toggleModel = ToggleModel;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        d(3);
        super.H();
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        ActionHandler toggleModel = this.toggleModel;
        // toggleModel != null
        boolean toggleModelJavaLangObjectNull = false;

        toggleModelJavaLangObjectNull = (toggleModel) != (null);
        if (toggleModelJavaLangObjectNull) {
            toggleModel.onAction();
        }
    }

    @Override
    protected void k() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ToggleViewModel toggleModel = this.toggleModel;
        long checkedFlags = dirtyFlags & 0x7L;
        Boolean viewModelChecked = null;
        String viewModelDescription;

        if (checkedFlags != 0) {
            // Checked is re-registered on every pass through this branch, so observation follows
            // the current model. A missing model or missing value passes null to setToggled.
            LiveData arg0Update = toggleModel != null ? toggleModel.getChecked() : null;
            updateLiveDataRegistration(0, arg0Update);
            viewModelChecked = arg0Update != null ? (Boolean) arg0Update.getValue() : null;
            // read toggleModel.description
            viewModelDescription = (dirtyFlags & 0x6L) != 0 && toggleModel != null ? toggleModel.getDescription() : null;
        } else {
            viewModelDescription = null;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.root.setOnClickListener(clickListener);
        }
        if (checkedFlags != 0) {
            ToggleImageView.setToggled(this.toggleImage, viewModelChecked);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextBindingAdapter.setText(this.descriptionText, viewModelDescription);
        }
    }

    @Override
    public boolean w() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void y() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        H();
    }
}
