/*
 * Supplies a themed image button that starts a locate-place search. A click broadcasts a request
 * carrying this component's ID and a localized title. A finish signal addressed back to that ID
 * becomes either a map request, when nothing was chosen, or a place-selected signal. Theme colors
 * are applied only once the parameters-loaded signal delivers a theme; until then the button keeps
 * its inflated look. The host attaches and detaches the button through addView and removeView.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMEDidSelectPlaceSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMELocatePlaceButtonView extends VgAfComponent
        implements VMEViewInterface {
    /**
     * Inflated in the constructor, so it is set before any handler or view method runs.
     */
    private ImageButton mView;
    private VMETheme mTheme;

    private static final String TAG = "VisioMoveEssential";

    @SignalHandler(
        signal = VMEParametersLoadedSignal.class
    )
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        public void handleSignal(VMEParametersLoadedSignal pSignal) {
            // Each parameters signal replaces the theme and restyles the button straight away.
            mTheme = pSignal.mTheme;
            loadTheme();
        }
    }

    @SignalHandler(
        signal = VMELocatePlaceFinishSignal.class
    )
    public class LocatePlaceFinishReceiver extends VgAfSignalHandler<VMELocatePlaceFinishSignal> {
        public void handleSignal(VMELocatePlaceFinishSignal pSignal) {
            // Only finish signals answering this button's own requests are handled; those for
            // other requesters carry a different ID.
            if (pSignal.mReceiverID.equals(mID)) {
                // Null or empty means the search was dismissed, so control goes back to the map
                // instead of selecting a place.
                if (pSignal.mPlaceID == null || pSignal.mPlaceID.isEmpty()) {
                    mStateMachine.sendBroadcast(new VMEMapRequestSignal());
                } else {
                    mStateMachine.sendBroadcast(new VMEDidSelectPlaceSignal(pSignal.mPlaceID));
                }
            }
        }
    }

    public VMELocatePlaceButtonView(VgAfStateMachine pStateMachine, JSONObject pDict)
            throws JSONException {
        super(pStateMachine, pDict);
        init();
    }

    private void init() {
        LayoutInflater lInflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params come from addView later rather than from
        // the layout's root.
        mView = (ImageButton) lInflater.inflate(R.layout.locate_place_button, null, false);
        // The title is read once here and captured by the click listener, so every request reuses
        // the same string.
        final String lSearchTitle = mStateMachine.getContext().getString(R.string.LocatePlaceView_Title);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send a search request
                mStateMachine.sendBroadcast(new VMELocatePlaceRequestSignal(mID, lSearchTitle));
            }

        });
    }

    private void loadTheme() {
        // Without a theme there are no colors to apply, so the inflated background is left in
        // place.
        if (mTheme == null) {
            return;
        }
        GradientDrawable lButtonShape = new GradientDrawable();
        lButtonShape.setColor(mTheme.getColorPrimaryLight());
        // getDimension returns pixels as a float, which is truncated here; for example 8.7 px
        // becomes 8.
        final int lCornerRadius = (int) mView.getContext().getResources().getDimension(R.dimen.corner_radius);
        lButtonShape.setCornerRadius(lCornerRadius);
        final int lBorderWidth = (int) mView.getContext().getResources().getDimension(R.dimen.border_width);
        lButtonShape.setStroke(lBorderWidth, mTheme.getColorPrimaryDark());
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mView.setBackgroundDrawable(lButtonShape);
        } else {
            mView.setBackground(lButtonShape);
        }
    }

    public void addView(ViewGroup pViewGroup, RelativeLayout.LayoutParams pLayoutParams) {
        // A button already on screen keeps its current params.
        if(!mView.isShown()) {
            mView.setLayoutParams(pLayoutParams);
            // Adding a view that already has a parent throws, so it is added only when detached.
            if (mView.getParent() == null) {
                pViewGroup.addView(mView);
            }
        }
    }

    public void dispose() {
        super.dispose();
    }

    public int getViewID() {
        return com.renlevex.visiomoveessential.R.id.locatePlaceViewButton;
    }

    public boolean onKeyHandler(View pView, int pKeycode, KeyEvent pKeyEvent) {
        // No key is consumed, so every key event passes on to other handlers.
        return false;
    }

    public void removeView(ViewGroup pViewGroup) {
        pViewGroup.removeView(mView);
    }
}
