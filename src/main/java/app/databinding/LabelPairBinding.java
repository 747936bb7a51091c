/*
 * Binds a LabelViewModel to a row of two text views showing its label and its value. Nothing is
 * observed, so the texts change only when setLabelModel marks bit 1 or y marks bit 4. k then reads
 * both strings once and applies them. O also accepts a callback, which is stored but not read by
 * k.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindingadapters.TextBindingAdapter;
import callbacks.ItemCallback;
import com.fenvaza.mallcomm.views.CustomFontTextView;
import viewmodels.LabelViewModel;

public class LabelPairBinding extends BaseLabelBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;

    private final LinearLayout root;
    private final CustomFontTextView labelText;
    private final CustomFontTextView valueText;
    /**
     * Bit 1 marks a new label model and bit 4 a full rebind; the 0x5 mask in k covers both.
     */
    private long dirtyFlags = -1L;

    public LabelPairBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private LabelPairBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, consistent with D always returning false because no LiveData is
        // observed.
        super(bindingComponent, root, 0);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.labelText = (CustomFontTextView) bindings[1];
        this.labelText.setTag(null);
        this.valueText = (CustomFontTextView) bindings[2];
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
        // Id 3 sets the model and id 5 the callback; any other id returns false.
        if (3 == variableId) {
            setLabelModel((LabelViewModel) variable);
        } else if (5 == variableId) {
            setCallback((ItemCallback) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setLabelModel(LabelViewModel LabelModel) {
        this.labelModel = LabelModel;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        d(3);
        super.H();
    }

    public void setCallback(ItemCallback Callback) {
        // Stored without a dirty bit, so setting the callback causes no rebind.
        this.callback = Callback;
    }

    @Override
    protected void k() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String viewModelValue = null;
        String viewModelLabel = null;
        LabelViewModel viewModel = this.labelModel;

        // With a null model both strings stay null, and both views receive null text.
        if ((dirtyFlags & 0x5L) != 0) {

            if (viewModel != null) {
                // read viewModel.label
                viewModelLabel = viewModel.getLabel();
                // read viewModel.value
                viewModelValue = viewModel.getValue();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextBindingAdapter.setText(this.labelText, viewModelLabel);
            TextBindingAdapter.setText(this.valueText, viewModelValue);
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
            // 0x4 alone still passes the 0x5 mask, so a full rebind re-reads the current model.
            dirtyFlags = 0x4L;
        }
        H();
    }
}
