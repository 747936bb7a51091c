/*
 * Binds a FieldModel to a single FieldView. Three LiveData sources (value, focus-change listener,
 * focused) and the model itself are each tracked as a bit in dirtyFlags. Change callbacks reach D,
 * which routes them by local field id and sets one bit; setFieldModel sets the model bit, and y
 * resets the flags to the full-rebind bit alone. k snapshots and clears the flags under the object
 * lock, then uses masks so only views whose sources changed are touched. Edits made in the view
 * flow the other way through inverseListener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.x_2;

import bindingadapters.TextBindingAdapter;
import com.fenvaza.mallcomm.prelogin.fields.FieldModel;
import com.fenvaza.mallcomm.prelogin.fields.FieldView;

public class FieldBinding extends BaseFieldBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;

    /**
     * Bit layout: 1 is the value LiveData, 2 the focus-listener LiveData, 4 the focused LiveData,
     * 8 a replaced model and 0x10 a full rebind. The constructor's call to y overwrites the
     * initial -1.
     */
    private long dirtyFlags = -1L;

    public FieldBinding(DataBindingComponent bindingComponent, View[] roots) {
        this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 1, includes, viewsWithIds));
    }

    private FieldBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        // The 3 passed up matches the three local field ids 0 to 2 that D routes; bindings[0] is
        // the FieldView found in the single mapped slot.
        super(bindingComponent, roots[0], 3
                , (FieldView) bindings[0]
                );
        this.fieldView.setTag(null);
        setRootTag(roots);
        y();
    }

    /**
     * Fires for local field 1, which k registers with the LiveData from getFocusChangeListener().
     * Bit 2 therefore reruns the 0x1a listener branch, and only fieldId 0 counts as a change.
     */
    private boolean onChangeHintText(x_2 arg0, int arg1) {
        if (arg1 == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 2 is the focused LiveData; bit 4 reruns the 0x1c branch that pushes the focused
     * flag to the view.
     */
    private boolean onChangeFocused(x_2 arg0, int arg1) {
        if (arg1 == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 0 is the value LiveData; bit 1 reruns the 0x19 branch that re-reads the text and
     * sets it.
     */
    private boolean onChangeValue(x_2 arg0, int arg1) {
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
                return onChangeValue((x_2) object, fieldId);
            }
            case 1: {
                return onChangeHintText((x_2) object, fieldId);
            }
            case 2: {
                return onChangeFocused((x_2) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean O(int variableId, Object variable) {
        // Only variable id 6 is accepted; any other id returns false and leaves the binding
        // untouched.
        boolean variableSet = true;
        if (6 == variableId) {
            setFieldModel((FieldModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setFieldModel(FieldModel fieldModel) {
        // Bit 8 passes every read mask in k, so the next pass re-registers each LiveData against
        // the new model, or against null when the model is null.
        this.fieldModel = fieldModel;
        synchronized (this) {
            dirtyFlags |= 8;
        }
        d(6);
        super.H();
    }

    @Override
    protected void k() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FieldModel viewModel = this.fieldModel;
        String viewModelValue;
        CharSequence viewModelHintText;
        android.view.View.OnFocusChangeListener viewModelFocusEventListener;
        Boolean viewModelFocused;

        // Worked example: after setFieldModel the flags are 8, which passes 0x1f, 0x19, 0x18, 0x1a
        // and 0x1c, so every value is re-read. It fails 0x10, so the text watcher is not
        // re-attached. If only the value LiveData fires, the flags are 1 and only the 0x19
        // branches run.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                LiveData arg0Update = viewModel != null ? viewModel.getValue() : null;
                // Registering local field 0 on each re-read keeps observation on the current
                // model's LiveData; a null source yields a null value.
                updateLiveDataRegistration(0, arg0Update);
                viewModelValue = arg0Update != null ? (String) arg0Update.getValue() : null;
            } else {
                viewModelValue = null;
            }
            // read viewModel.hintText
            viewModelHintText = (dirtyFlags & 0x18L) != 0 && viewModel != null ? viewModel.getHint() : null;
            if ((dirtyFlags & 0x1aL) != 0) {
                LiveData arg1Update = viewModel != null ? viewModel.getFocusChangeListener() : null;
                updateLiveDataRegistration(1, arg1Update);
                viewModelFocusEventListener = arg1Update != null
                        ? (android.view.View.OnFocusChangeListener) arg1Update.getValue() : null;
            } else {
                viewModelFocusEventListener = null;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                LiveData arg2Update = viewModel != null ? viewModel.getFocused() : null;
                updateLiveDataRegistration(2, arg2Update);
                viewModelFocused = arg2Update != null ? (Boolean) arg2Update.getValue() : null;
            } else {
                viewModelFocused = null;
            }
        } else {
            viewModelValue = null;
            viewModelFocused = null;
            viewModelFocusEventListener = null;
            viewModelHintText = null;
        }
        // Each apply step reuses the mask of its read step, so null defaults from skipped branches
        // never reach the view.
        if ((dirtyFlags & 0x1aL) != 0) {
            FieldView.setFocusListener(this.fieldView, viewModelFocusEventListener);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            this.fieldView.setHint(viewModelHintText);
            FieldView.bindFieldModel(this.fieldView, viewModel);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextBindingAdapter.setText(this.fieldView, viewModelValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            FieldModel.setFocused(this.fieldView, viewModelFocused);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The watcher, carrying inverseListener, is attached only on a full rebind; replacing
            // the model keeps the watcher already in place.
            TextBindingAdapter.setTextWatcher(this.fieldView, null, null, null, inverseListener);
        }
    }

    @Override
    public boolean w() {
        synchronized (this) {
            // Any set bit, including one raised by a change that arrived during k, means a rebind
            // is pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void y() {
        synchronized (this) {
            // Assigning instead of OR-ing drops any partial bits; 0x10 alone still passes every
            // mask in k.
            dirtyFlags = 0x10L;
        }
        H();
    }

    // Writes the edited text back into viewModel.value
    private InverseBindingListener inverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs on user edits. The current text is read first and is stored only when both the
            // model and its value holder are non-null; otherwise the edit is dropped.
            String callbackArg0 = TextBindingAdapter.getTextString(fieldView);
            FieldModel viewModel = fieldModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.value
            x_2 viewModelValue = null;
            // viewModel.value != null
            boolean viewModelValueJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelValue = viewModel.getValue();

                viewModelValueJavaLangObjectNull = (viewModelValue) != (null);
                if (viewModelValueJavaLangObjectNull) {

                    viewModelValue.p(callbackArg0);
                }
            }
        }
    };
}
