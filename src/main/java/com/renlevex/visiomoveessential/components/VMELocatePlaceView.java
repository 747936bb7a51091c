/*
 * Provides the full-screen place search panel. The constructor inflates it and wires the dismiss
 * button, the list clicks and the text input. A request signal records who asked, plus the title,
 * styler and custom filter. Each session ends with a finish signal to that requester carrying a
 * place ID, or null for the dismiss button and Back. Filtering always combines the search text
 * with an optional category tag. mAdapter is assigned only in the data-loaded handler, so the
 * other data handlers, the request handler and filtering all need that signal to have arrived
 * first.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataAddedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataRemovedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataUpdatedSignal;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceAdapter;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMELocatePlaceView extends VgAfComponent
        implements VMEViewInterface {
    public LinearLayout mView;
    private TextView mTitleTextView;
    private SearchView mSearchTextView;
    private RelativeLayout mHeaderView;
    private LinearLayout mSearchGroupContainerView;
    private ImageButton mDismissButton;
    private ListView mListView;
    /**
     * Set by the latest request; every finish signal this panel sends is addressed to it.
     */
    private UUID mReceiverID;
    private VMELocatePlaceAdapter mAdapter;
    private VMETheme mTheme;
    private VMEVenueLayout mVenueLayout;
    /**
     * Fetched when place data loads; used to load category tag icons.
     */
    private VMEResourceManager mResourceManager;
    /**
     * An empty string means no category filter. It is set when a category row is picked and
     * cleared when a tag is closed, when the panel opens or when a place is picked.
     */
    private String mCategoryID = "";

    private static final String TAG = "VisioMoveEssential";

    @SignalHandler(
        signal = VMEParametersLoadedSignal.class
    )
    public class ParametersLoadedReceiver extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        public void handleSignal(VMEParametersLoadedSignal pSignal) {
            // Kept so getVenueLayout and getTheme can return them later.
            mVenueLayout = pSignal.mVenueLayout;
            mTheme = pSignal.mTheme;

            loadTheme();
        }
    }

    @SignalHandler(
        signal = VMEPlaceDataLoadedSignal.class
    )
    public class PlaceDataLoadedReceiver extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        public void handleSignal(VMEPlaceDataLoadedSignal pSignal) {
            // Looked up by the key "resourceManager" and cast; the adapter also receives it.
            mResourceManager = (VMEResourceManager) mStateMachine.getComponent("resourceManager");

            // Each load creates a fresh adapter from the signal's DAOs, and this view is passed in
            // as well.
            mAdapter = new VMELocatePlaceAdapter(mStateMachine.getContext(), mResourceManager, VMELocatePlaceView.this, pSignal.mPoiDao, pSignal.mPlaceDao, pSignal.mCategoryDao);
            mListView.setAdapter(mAdapter);

            // Applies the current query and any category to the new data at once.
            performFilteringWithSearchBarAndCategory();
        }
    }

    @SignalHandler(
        signal = VMEPlaceDataAddedSignal.class
    )
    public class PlaceDataAddedReceiver extends VgAfSignalHandler<VMEPlaceDataAddedSignal> {
        public void handleSignal(VMEPlaceDataAddedSignal pSignal) {
            // The adapter is told first, so the refilter that follows sees the changed places.
            mAdapter.placeUpdated();

            performFilteringWithSearchBarAndCategory();
        }
    }


    @SignalHandler(
        signal = VMEPlaceDataRemovedSignal.class
    )
    public class PlaceDataRemovedReceiver extends VgAfSignalHandler<VMEPlaceDataRemovedSignal> {
        public void handleSignal(VMEPlaceDataRemovedSignal pSignal) {
            mAdapter.placeUpdated();

            performFilteringWithSearchBarAndCategory();
        }
    }


    @SignalHandler(
        signal = VMEPlaceDataUpdatedSignal.class
    )
    public class PlaceDataUpdatedReceiver extends VgAfSignalHandler<VMEPlaceDataUpdatedSignal> {
        public void handleSignal(VMEPlaceDataUpdatedSignal pSignal) {
            mAdapter.placeUpdated();

            performFilteringWithSearchBarAndCategory();
        }
    }

    @SignalHandler(
        signal = VMELocatePlaceRequestSignal.class
    )
    public class LocatePlaceRequestReceiver extends VgAfSignalHandler<VMELocatePlaceRequestSignal> {
        public void handleSignal(VMELocatePlaceRequestSignal pSignal) {
            // Each request replaces the requester, title, styler and custom filter. The panel
            // itself is shown through addView.
            mReceiverID = pSignal.mReceiverID;
            mTitleTextView.setText(pSignal.mTitle);
            mAdapter.setStyler(pSignal.mStyler);
            mAdapter.setCustomFilter(pSignal.mFilter);
        }
    }

    public VMELocatePlaceView(VgAfStateMachine pStateMachine, JSONObject pDict)
            throws JSONException {
        super(pStateMachine, pDict);

        LayoutInflater lInflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addView supplies the layout params.
        mView = (LinearLayout) lInflater.inflate(R.layout.locate_place_view, null);

        mSearchTextView = (SearchView) mView.findViewById(R.id.searchText);
        mTitleTextView = (TextView) mView.findViewById(R.id.searchTitle);
        mHeaderView = (RelativeLayout) mView.findViewById(R.id.locatePlaceHeader);
        mSearchGroupContainerView = (LinearLayout) mView.findViewById(R.id.searchTagContainer);
        mDismissButton = (ImageButton) mView.findViewById(R.id.dismissButton);
        mListView = (ListView) mView.findViewById(R.id.listView);

        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null place ID tells the requester nothing was chosen.
                mStateMachine.sendBroadcast(new VMELocatePlaceFinishSignal(mReceiverID, null));
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on disabled rows are ignored.
                if (view.isEnabled()) {

                    Object lSearchItem = mAdapter.getItem(position);

                    // Picking a category narrows the list but does not end the session.
                    if (lSearchItem instanceof VMECategory) {
                        VMECategory lCategory = (VMECategory) lSearchItem;
                        // Stored so performFilteringWithSearchBarAndCategory passes it to the
                        // filter.
                        mCategoryID = lCategory.getID();

                        // Remove the search query (without removing the search widget) and add category tag
                        mSearchTextView.setQuery("", false);
                        // Adds a tag to the container; the query cleared just above makes the
                        // refilter match on category alone.
                        addCategoryView(lCategory);
                        performFilteringWithSearchBarAndCategory();

                        hideSoftInputFromWindow();
                    } else if (lSearchItem instanceof VMEPlace) {

                        // Choosing a place resets the category and reports the place ID to the
                        // requester.
                        mCategoryID = "";
                        VMEPlace lPlace = (VMEPlace) lSearchItem;
                        String lPlaceID = lPlace.getID();
                        VMELocatePlaceFinishSignal lSignal = new VMELocatePlaceFinishSignal(mReceiverID, lPlaceID);
                        mStateMachine.sendBroadcast(lSignal);
                    }
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only when the user starts dragging the list, not on
                // flings or idle.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideSoftInputFromWindow();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });



        mSearchTextView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only the text is passed here; the category is set on the filter only by
                // performFilteringWithSearchBarAndCategory.
                mAdapter.getFilter().filter(newText);
                mListView.smoothScrollToPosition(0);
                return true;
            }
        });
    }

    private void addCategoryView(VMECategory pCategory) {
        LayoutInflater lInflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate layout
        View lTagView = lInflater.inflate(R.layout.tag_view, null);
        // Each call appends another tag; removeCategoryView removes them all at once.
        mSearchGroupContainerView.addView(lTagView);

        // Set colors
        GradientDrawable lButtonShape = new GradientDrawable();
        // Unlike loadTheme there is no null check, so a theme must have been loaded before a
        // category is picked.
        lButtonShape.setColor(mTheme.getColorPrimaryLight());
        final int lCornerRadius = (int) mView.getContext().getResources().getDimension(R.dimen.corner_radius);
        lButtonShape.setCornerRadius(lCornerRadius);
        final int lBorderWidth = (int) mView.getContext().getResources().getDimension(R.dimen.border_width);
        lButtonShape.setStroke(lBorderWidth, mTheme.getColorPrimaryDark());

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            lTagView.setBackgroundDrawable(lButtonShape);
        } else {
            lTagView.setBackground(lButtonShape);
        }

        // Set layout
        LinearLayout.LayoutParams lLayoutParams =
                (LinearLayout.LayoutParams)lTagView.getLayoutParams();
        final int lMargin = (int)mStateMachine.getContext().getResources().getDimension(R.dimen.locate_place_margins);
        lLayoutParams.setMargins(0, 0, 0, lMargin);

        // Set Icon
        final ImageView lImage = (ImageView) lTagView.findViewById(R.id.tagImage);
        // The icon arrives through a callback and is set on the tag's image only when ready.
        mResourceManager.getDrawable(pCategory.getIcon(), new VMEResourceManager.VMEDrawableReadyCallback() {
            @Override
            public void onDrawableReady(Drawable pDrawable) {
                lImage.setImageDrawable(pDrawable);
            }
        });

        // Set Text
        TextView lTextView = (TextView) lTagView.findViewById(R.id.tagText);
        lTextView.setText(pCategory.getName());
        lTextView.setTextColor(mTheme.getTextColorPrimary());

        // Add close callback
        ImageButton lButton = (ImageButton) lTagView.findViewById(R.id.tagClose);
        lButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing a tag drops the category and every tag, then refilters on the current
                // query alone.
                removeCategoryView();
                performFilteringWithSearchBarAndCategory();
            }
        });
    }

    /**
     * Starts the recursive search with an empty list that collects the matches.
     */
    private static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            // isAssignableFrom also matches subclasses, so EditText children count as TextViews.
            if (clazz.isAssignableFrom(child.getClass())) {
                childrenFound.add((V)child);
            }
            if (child instanceof ViewGroup) {
                // The search goes depth-first, and a matching group is added before its own
                // children.
                gatherChildrenByClass((ViewGroup) child, clazz , childrenFound);
            }
        }
        return childrenFound;
    }

    private void hideSoftInputFromWindow() {
        InputMethodManager lImm = (InputMethodManager)mStateMachine.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token to close the keyboard for that window.
        lImm.hideSoftInputFromWindow(mSearchTextView.getWindowToken(), 0);
    }

    private void loadTheme() {
        if (mTheme == null) {
            return;
        }

        mView.setBackgroundColor(mTheme.getColorPrimary());

        // Set search bar colors
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(mTheme.getColorPrimaryLight());
        final int cornerRadius = (int) mView.getContext().getResources().getDimension(R.dimen.corner_radius);
        shape.setCornerRadius(cornerRadius);
        final int borderWidth = (int) mView.getContext().getResources().getDimension(R.dimen.border_width);
        shape.setStroke(borderWidth, mTheme.getColorPrimaryDark());

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mSearchTextView.setBackgroundDrawable(shape);
        } else {
            mSearchTextView.setBackground(shape);
        }

        // The SearchView's inner text views are reached by walking its child tree, so the typed
        // text and the hint get the theme colors.
        for (TextView view : findChildrenByClass(mSearchTextView, TextView.class)) {
            view.setTextColor(mTheme.getTextColorPrimary());
            view.setHintTextColor(mTheme.getTextColorSecondary());
        }

        // Set title text color
        mTitleTextView.setTextColor(mTheme.getTextColorPrimary());

        // Set list background
        mListView.setBackgroundColor(mTheme.getColorPrimary());

        // Set header background
        mHeaderView.setBackgroundColor(mTheme.getColorPrimary());

        // Set search tag container background
        mSearchGroupContainerView.setBackgroundColor(mTheme.getColorPrimary());

        // Set header and listView separator
        View lSeparatorView = mView.findViewById(R.id.headerSeparator);
        lSeparatorView.setBackgroundColor(mTheme.getColorPrimaryDark());

        // Set searchGroup and listView separator
        lSeparatorView = mView.findViewById(R.id.searchSeparator);
        lSeparatorView.setBackgroundColor(mTheme.getColorPrimaryDark());
    }

    private void performFilteringWithSearchBarAndCategory() {
        // The query and category are read at call time, so each refilter uses the latest state of
        // both.
        CharSequence lQuery = mSearchTextView.getQuery();
        // The cast relies on the adapter returning its own LocatePlaceFilter.
        VMELocatePlaceAdapter.LocatePlaceFilter lFilter = (VMELocatePlaceAdapter.LocatePlaceFilter)mAdapter.getFilter();
        lFilter.setCategoryID(mCategoryID);
        lFilter.filter(lQuery);
        // Each refilter jumps the list back to its first row.
        mListView.smoothScrollToPosition(0);
    }

    private void removeCategoryView() {
        mCategoryID = "";
        // Removes every tag, however many categories were added.
        mSearchGroupContainerView.removeAllViews();
    }

    public void addView(ViewGroup pViewGroup, RelativeLayout.LayoutParams pLayoutParams) {
        mView.setLayoutParams(pLayoutParams);

        // The slide-in animation plays on every call, even when the panel is already attached.
        Animation lAnimation = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_in_right);
        mView.startAnimation(lAnimation);

        // A view that already has a parent cannot be added again, so this is skipped when
        // attached.
        if (mView.getParent() == null) {
            pViewGroup.addView(mView);
        }

        // Force view expanded
        mSearchTextView.setQuery("", true);
        mSearchTextView.onActionViewExpanded();

        // Remove previous category if any
        removeCategoryView();
        performFilteringWithSearchBarAndCategory();
    }

    public VMETheme getTheme() {
        return mTheme;
    }

    public VMEVenueLayout getVenueLayout() {
        return mVenueLayout;
    }

    public int getViewID() {
        return R.id.locatePlaceBackground;
    }

    public boolean onKeyHandler(View pView, int pKeyCode, KeyEvent pKeyEvent) {
        // Only the release of Back is consumed, and it cancels the search; other keys, and the
        // Back press itself, return false.
        boolean lUsed = true;

        if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pKeyEvent.getAction() == KeyEvent.ACTION_UP)) {
            mStateMachine.sendBroadcast(new VMELocatePlaceFinishSignal(mReceiverID, null));
        } else {
            lUsed = false;
        }

        return lUsed;
    }

    public void removeView(final ViewGroup pViewGroup) {
        // The keyboard is hidden before the panel slides out.
        hideSoftInputFromWindow();
        Animation lAnimation = AnimationUtils.loadAnimation(mStateMachine.getContext(), R.anim.slide_out_right);

        lAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation pAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation pAnimation) {
                // Removal is posted so it runs after the animation callback returns rather than
                // inside it.
                pViewGroup.post(new Runnable() {

                    @Override
                    public void run() {
                        pViewGroup.removeView(mView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation pAnimation) {

            }
        });
        // Collapses the search field at once, while the slide-out still plays.
        mSearchTextView.onActionViewCollapsed();
        mView.startAnimation(lAnimation);
    }
}
