package app.host;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.styles.VenueConfig;

import com.fenvaza.mallcomm.api.managers.ContentManager;

import models.CategoryRecord;

/**
 * A screen of one content category, shown by the host activity. Its arguments name the category
 * by id; readArguments finds it in the loaded content.
 */
public abstract class HostFragment extends Fragment implements MapHost {
    private static final String ARG_CATEGORY_ID = "categoryId";
    private static final String ARG_TITLE = "title";

    private CategoryRecord categoryRecord;

    public static Bundle createArguments(CategoryRecord categoryRecord, String title) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_CATEGORY_ID, categoryRecord.getId());
        arguments.putString(ARG_TITLE, title);
        return arguments;
    }

    public void readArguments(Bundle arguments) {
        categoryRecord = ContentManager.getInstance().getCategory(arguments.getInt(ARG_CATEGORY_ID));
    }

    public CategoryRecord getCategoryRecord() {
        return categoryRecord;
    }

    /**
     * The hosting activity, or null while the screen is not attached to one.
     */
    public VenueConfig getVenueConfig() {
        return getActivity() instanceof VenueConfig ? (VenueConfig) getActivity() : null;
    }
}
