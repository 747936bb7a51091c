/*
 * Binds a ReportViewModel to a report-detail layout: title, image, caption, description, length
 * and detail texts, a status button, a revoke button, and a count row with its divider. Three
 * LiveData sources (report status, status text and count visibility) are observed through local
 * field ids 0 to 2. Replacing the model, or a full rebind, sets further bits in dirtyFlags. k
 * snapshots and clears the flags, reads only the sources whose bits are set, derives visibilities
 * from them, then applies each group of views under the same mask it was read with. Both buttons
 * share one cached ClickListener that forwards clicks to the model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.x_2;

import bindingadapters.TextBindingAdapter;
import com.fenvaza.mallcomm.R;
import com.fenvaza.mallcomm.views.CustomFontTextView;
import com.fenvaza.mallcomm.views.WebImageView;
import viewmodels.ReportViewModel;

public class ItemDetailBinding extends BaseDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Views without a binding expression are found by id and placed at slots 12 to 19 of the
     * 20-slot bindings array; slots 0 to 11 hold the tagged views.
     */
    private static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        viewsWithIds.put(R.id.scroll, 12);
        viewsWithIds.put(R.id.display, 13);
        viewsWithIds.put(R.id.detail_label_holder, 14);
        viewsWithIds.put(R.id.detail_label, 15);
        viewsWithIds.put(R.id.detail_length, 16);
        viewsWithIds.put(R.id.detail_value_holder, 17);
        viewsWithIds.put(R.id.detail_value, 18);
        viewsWithIds.put(R.id.detail_divider, 19);
    }

    private final LinearLayout root;
    private final View divider;
    /**
     * Bit layout: 1 is the report-status LiveData, 2 the status-text LiveData, 4 the count-visible
     * LiveData, 8 a replaced model and 0x10 a full rebind.
     */
    private long dirtyFlags = -1L;
    /**
     * Created lazily in k the first time a model is bound, then reused for every later model.
     */
    private ClickListener clickListener;

    public ItemDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, includes, viewsWithIds));
    }

    private ItemDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 matches the three local field ids routed by D.
        super(bindingComponent, root, 3
                , (CustomFontTextView) bindings[6]
                , (CustomFontTextView) bindings[7]
                , (CustomFontTextView) bindings[19]
                , (CustomFontTextView) bindings[5]
                , (LinearLayout) bindings[9]
                , (CustomFontTextView) bindings[10]
                , (CustomFontTextView) bindings[11]
                , (WebImageView) bindings[2]
                , (LinearLayout) bindings[15]
                , (LinearLayout) bindings[14]
                , (CustomFontTextView) bindings[16]
                , (CustomFontTextView) bindings[3]
                , (LinearLayout) bindings[17]
                , (CustomFontTextView) bindings[18]
                , (CustomFontTextView) bindings[4]
                , (LinearLayout) bindings[13]
                , (ScrollView) bindings[12]
                , (CustomFontTextView) bindings[1]);
        this.captionLabel.setTag(null);
        this.captionText.setTag(null);
        this.descriptionText.setTag(null);
        this.countLayout.setTag(null);
        this.statusButton.setTag(null);
        this.revokeButton.setTag(null);
        this.imageView.setTag(null);
        this.titleText.setTag(null);
        this.lengthText.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.divider = (View) bindings[8];
        this.divider.setTag(null);
        this.detailText.setTag(null);
        setRootTag(root);

        y();
    }

    /**
     * Fires for local field 1, the status-text LiveData; bit 2 reruns the 0x1a branch that sets
     * the status button text.
     */
    private boolean onChangeStatus(x_2 arg0, int arg1) {
        if (arg1 == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 2 is the count-visible LiveData; bit 4 reruns the 0x1c branch that shows or
     * hides the count row and divider.
     */
    private boolean onChangeCount(x_2 arg0, int arg1) {
        if (arg1 == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 0 is registered with getReportStatus(). Bit 1 therefore reruns the 0x19 branch
     * that recomputes both button visibilities and the highlight.
     */
    private boolean onChangeTitle(x_2 arg0, int arg1) {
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
        // Returns false for an unknown local field id, or for any fieldId other than 0.
        switch (localFieldId) {
            case 0: {
                return onChangeTitle((x_2) object, fieldId);
            }
            case 1: {
                return onChangeStatus((x_2) object, fieldId);
            }
            case 2: {
                return onChangeCount((x_2) object, fieldId);
            }
        }
        return false;
    }

    @Override
    public boolean O(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 3 is accepted; any other id returns false.
        if (3 == variableId) {
            setViewModel((ReportViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(ReportViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 8 passes every read mask in k, so a new model re-reads all sources and
            // re-registers each LiveData against it.
            dirtyFlags |= 8;
        }
        d(3);
        super.H();
    }

    @Override
    protected void k() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ReportViewModel viewModel = this.viewModel;
        CharSequence viewModelTitle;
        String viewModelImage;
        ClickListener viewModelClickListener;
        CharSequence viewModelDetail;
        int revokeVisibility;
        int statusVisibility;
        CharSequence viewModelStatusText;
        boolean viewModelReportStatusReportable;
        int captionVisibility;
        CharSequence viewModelLength;
        CharSequence viewModelDescription;
        int countVisibility;
        CharSequence viewModelCaption;

        // 0x19: report status, 0x18: view model, 0x1a: status text, 0x1c: count visibility
        if ((dirtyFlags & 0x1fL) != 0L) {
            long statusFlags = dirtyFlags & 0x19L;
            // GONE is the default, so the caption stays hidden unless hasCaption() returns true
            // below.
            captionVisibility = View.GONE;
            if (statusFlags != 0L) {
                LiveData reportStatusData = viewModel != null ? viewModel.getReportStatus() : null;
                updateLiveDataRegistration(0, reportStatusData);
                ReportViewModel.ReportStatus viewModelReportStatus = reportStatusData != null
                        ? (ReportViewModel.ReportStatus) reportStatusData.getValue() : null;

                // A null status counts as not Reviewed, so the status button stays visible, revoke
                // stays GONE and no highlight is set. Examples: Revocable gives revoke VISIBLE and
                // status VISIBLE; Reportable gives status VISIBLE with highlight on; Reviewed
                // hides both buttons.
                viewModelReportStatusReportable = (viewModelReportStatus == ReportViewModel.ReportStatus.Reportable);
                boolean viewModelReportStatusRevocable = (viewModelReportStatus == ReportViewModel.ReportStatus.Revocable);
                boolean viewModelReportStatusNotReviewed = (viewModelReportStatus != ReportViewModel.ReportStatus.Reviewed);
                if (statusFlags != 0L) {
                    if (viewModelReportStatusRevocable) {
                        dirtyFlags |= 256L;
                    } else {
                        dirtyFlags |= 128L;
                    }
                }
                if ((dirtyFlags & 0x19L) != 0L) {
                    if (viewModelReportStatusNotReviewed) {
                        dirtyFlags |= 4096L;
                    } else {
                        dirtyFlags |= 2048L;
                    }
                }

                // read viewModel.reportStatus == Revocable ? View.VISIBLE : View.GONE
                revokeVisibility = viewModelReportStatusRevocable ? View.VISIBLE : View.GONE;
                // read viewModel.reportStatus != Reviewed ? View.VISIBLE : View.GONE
                statusVisibility = viewModelReportStatusNotReviewed ? View.VISIBLE : View.GONE;
            } else {
                // These zeros are never applied, because the 0x19 apply step is skipped whenever
                // this branch runs.
                revokeVisibility = 0;
                statusVisibility = 0;
                viewModelReportStatusReportable = false;
            }
            long modelFlags = dirtyFlags & 0x18L;
            if (modelFlags != 0L) {
                boolean viewModelHasCaption;
                // A null model clears every text and the image, and hands a null listener to both
                // buttons.
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                    // read viewModel.image
                    viewModelImage = viewModel.getImage();
                    // withModel points the shared listener at the current model and returns null
                    // for a null model, so the buttons then get no listener.
                    ClickListener listener = clickListener;
                    if (listener == null) {
                        listener = new ClickListener();
                        clickListener = listener;
                    }
                    viewModelClickListener = listener.withModel(viewModel);
                    // read viewModel.detail
                    viewModelDetail = viewModel.getDetail();
                    // read viewModel.length
                    viewModelLength = viewModel.getLength();
                    viewModelCaption = viewModel.getCaption();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                    viewModelHasCaption = viewModel.hasCaption();
                } else {
                    viewModelTitle = null;
                    viewModelImage = null;
                    viewModelClickListener = null;
                    viewModelDetail = null;
                    viewModelLength = null;
                    viewModelCaption = null;
                    viewModelDescription = null;
                    viewModelHasCaption = false;
                }
                if (modelFlags != 0L) {
                    if (viewModelHasCaption) {
                        dirtyFlags |= 1024L;
                    } else {
                        dirtyFlags |= 512L;
                    }
                }
                // The same flag drives both the caption label and the caption text, so they appear
                // together.
                if (viewModelHasCaption) {
                    captionVisibility = View.VISIBLE;
                }
            } else {
                viewModelTitle = null;
                viewModelImage = null;
                viewModelClickListener = null;
                viewModelDetail = null;
                // Not applied, because the 0x18 apply step is skipped in this case.
                captionVisibility = 0;
                viewModelLength = null;
                viewModelCaption = null;
                viewModelDescription = null;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                LiveData statusTextData = viewModel != null ? viewModel.getStatusText() : null;
                updateLiveDataRegistration(1, statusTextData);
                // A missing model or missing LiveData leaves the status button text null.
                viewModelStatusText = statusTextData != null ? (CharSequence) statusTextData.getValue() : null;
            } else {
                viewModelStatusText = null;
            }
            long countFlags = dirtyFlags & 0x1cL;
            if (countFlags != 0L) {
                LiveData countVisibleData = viewModel != null ? viewModel.getCountVisible() : null;
                updateLiveDataRegistration(2, countVisibleData);
                // safeUnbox turns a null Boolean into false. With no model or no value, the count
                // row and divider therefore become INVISIBLE and keep their space in the layout.
                boolean viewModelCountVisible = ViewDataBinding.safeUnbox(
                        countVisibleData != null ? (Boolean) countVisibleData.getValue() : null);
                if (countFlags != 0L) {
                    if (viewModelCountVisible) {
                        dirtyFlags |= 64L;
                    } else {
                        dirtyFlags |= 32L;
                    }
                }

                // read viewModel.countVisible ? View.VISIBLE : View.INVISIBLE
                countVisibility = viewModelCountVisible ? View.VISIBLE : View.INVISIBLE;
            } else {
                countVisibility = 0;
            }
        } else {
            viewModelCaption = null;
            viewModelDescription = null;
            viewModelLength = null;
            countVisibility = 0;
            viewModelTitle = null;
            viewModelImage = null;
            viewModelStatusText = null;
            statusVisibility = 0;
            viewModelClickListener = null;
            viewModelDetail = null;
            captionVisibility = 0;
            viewModelReportStatusReportable = false;
            revokeVisibility = 0;
        }
        // Only model replacement or a full rebind touches these model-read fields; a LiveData
        // change alone never rewrites the title, image or texts.
        if ((dirtyFlags & 0x18L) != 0L) {
            this.captionLabel.setVisibility(captionVisibility);
            TextBindingAdapter.setText(this.captionText, viewModelCaption);
            this.captionText.setVisibility(captionVisibility);
            TextBindingAdapter.setText(this.descriptionText, viewModelDescription);
            this.statusButton.setOnClickListener(viewModelClickListener);
            this.revokeButton.setOnClickListener(viewModelClickListener);
            WebImageView.setImageUrl(this.imageView, viewModelImage);
            TextBindingAdapter.setText(this.titleText, viewModelTitle);
            TextBindingAdapter.setText(this.lengthText, viewModelLength);
            TextBindingAdapter.setText(this.detailText, viewModelDetail);
        }
        // The divider takes the count row's visibility, so both appear and disappear together.
        if ((dirtyFlags & 0x1cL) != 0L) {
            this.countLayout.setVisibility(countVisibility);
            this.divider.setVisibility(countVisibility);
        }
        if ((dirtyFlags & 0x1aL) != 0L) {
            TextBindingAdapter.setText(this.statusButton, viewModelStatusText);
        }
        if ((dirtyFlags & 0x19L) != 0L) {
            // The highlight and both button visibilities come from the same status read and are
            // applied together under one mask.
            CustomFontTextView.setHighlighted(this.statusButton, viewModelReportStatusReportable);
            this.statusButton.setVisibility(statusVisibility);
            this.revokeButton.setVisibility(revokeVisibility);
        }
    }

    @Override
    public boolean w() {
        synchronized (this) {
            // Any set bit, including one raised while k was running, signals pending work.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void y() {
        synchronized (this) {
            // Overwrites any partial bits with 0x10, which passes every mask in k and forces a
            // complete rebind.
            dirtyFlags = 0x10L;
        }
        H();
    }

    // Listener Stub Implementations

    public static class ClickListener implements android.view.View.OnClickListener {
        /**
         * Set by withModel and read on each click. Because the listener is shared, both buttons
         * act on whichever model was bound last.
         */
        private ReportViewModel model;

        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view, either the status or the revoke button, on to the model.
            model.onButtonClick(arg0);
        }

        public ClickListener withModel(ReportViewModel viewModel) {
            this.model = viewModel;
            // Returning null for a null model lets k clear the buttons' listeners while the null
            // is still stored.
            return viewModel == null ? null : this;
        }
    }
}
