/*
 * Binds a DisplayModel to one TextView, setting its text and showing it only when the model
 * reports isVisual(). No LiveData is observed. setDisplayModel sets bit 1 and y sets bit 2, and k
 * reads the model once when either bit is set, then applies text and visibility together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindingadapters.TextBindingAdapter;
import display.DisplayModel;
import display.DisplayState;

public class TextBinding extends BaseTextBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;

    /**
     * Bit 1 marks a new display model and bit 2 a full rebind; k uses the 0x3 mask for both.
     */
    private long dirtyFlags = -1L;

    public TextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
    }

    private TextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields because nothing is observed, which is why D always returns false.
        super(bindingComponent, root, 0
                , (TextView) bindings[0]
                );
        this.textView.setTag(null);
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
        // Only variable id 3 is accepted; any other id returns false.
        if (3 == variableId) {
            setDisplayModel((DisplayModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setDisplayModel(DisplayModel displayModel) {
        this.displayModel = displayModel;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        d(3);
        super.H();
    }

    @Override
    protected void k() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String viewModelText = null;
        boolean viewModelIsVisualjavaLangObjectNull = false;
        DisplayState viewModel = this.displayModel;
        int viewModelIsVisualViewVISIBLEViewINVISIBLE = 0;

        if ((dirtyFlags & 0x3L) != 0) {

            // A null model leaves the text null and the flag false, so the view ends up INVISIBLE
            // with no text.
            if (viewModel != null) {
                // read viewModel.text
                viewModelText = viewModel.getText();
                // read viewModel.isVisual
                viewModelIsVisualjavaLangObjectNull = viewModel.isVisual();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (viewModelIsVisualjavaLangObjectNull) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }

            // read viewModel.isVisual ? View.VISIBLE : View.INVISIBLE
            viewModelIsVisualViewVISIBLEViewINVISIBLE = viewModelIsVisualjavaLangObjectNull ? View.VISIBLE : View.INVISIBLE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextBindingAdapter.setText(this.textView, viewModelText);
            this.textView.setVisibility(viewModelIsVisualViewVISIBLEViewINVISIBLE);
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
            // Replaces pending bits with 0x2, which passes the 0x3 mask so the next k re-reads the
            // model.
            dirtyFlags = 0x2L;
        }
        H();
    }
}
