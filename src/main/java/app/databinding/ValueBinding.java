/*
 * Binds a TextItemModel to a single text view showing the model's value. Nothing is observed:
 * setItemModel sets bit 2 and y sets bit 8, and k copies the value whenever either bit is set. Max
 * length and callback can also be set through O, but they are only stored and k does not use them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindingadapters.TextBindingAdapter;
import callbacks.ItemCallback;
import com.fenvaza.mallcomm.views.CustomFontTextView;
import items.TextItemModel;
import items.TextSource;

public class ValueBinding extends BaseValueBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;

    private final CustomFontTextView valueText;
    /**
     * Bit 2 marks a new item model and bit 8 a full rebind; the 0xa mask covers both.
     */
    private long dirtyFlags = -1L;

    public ValueBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
    }

    private ValueBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.valueText = (CustomFontTextView) bindings[0];
        this.valueText.setTag(null);
        setRootTag(root);

        y();
    }

    @Override
    protected boolean D(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean O(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids 12, 3 and 5 set max length, model and callback; any other id returns false. The
        // max-length value is cast to Integer and unboxed, so it must be non-null.
        if (12 == variableId) {
            setMaxLength((Integer) variable);
        }
        else if (3 == variableId) {
            setItemModel((TextItemModel) variable);
        } else if (5 == variableId) {
            setCallback((ItemCallback) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItemModel(TextItemModel ItemModel) {
        this.itemModel = ItemModel;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        d(3);
        super.H();
    }

    public void setCallback(ItemCallback Callback) {
        // Neither this nor setMaxLength marks a dirty bit, so neither triggers a rebind.
        this.callback = Callback;
    }

    public void setMaxLength(int MaxLength) {
        this.maxLength = MaxLength;
    }

    @Override
    protected void k() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String viewModelEmptyValueValue = null;
        TextSource itemModel = this.itemModel;

        if ((dirtyFlags & 0xaL) != 0) {

            // A null model sends null text to the view.
            if (itemModel != null) {
                // read itemModel.value
                viewModelEmptyValueValue = itemModel.getValue();
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextBindingAdapter.setText(this.valueText, viewModelEmptyValueValue);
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
            // 0x8 passes the 0xa mask, so a full rebind re-reads the current model.
            dirtyFlags = 0x8L;
        }
        H();
    }
}
