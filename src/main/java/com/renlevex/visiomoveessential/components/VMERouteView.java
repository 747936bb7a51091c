/*
 * A state-machine component that shows the route-view panel and keeps the route currently on
 * display: the request, its result, and the native route and navigation handles. Its handlers
 * react to broadcast signals: a route request stores that state, and a map request clears it. The
 * clear button and the back key both broadcast a map request. The setup button opens the setup
 * view, tagged with this component's mID. When that view finishes, the component re-broadcasts
 * either the new route or the stored one. Theme colours and the options button are applied only
 * after the parameters-loaded signal has supplied both the theme and the app parameters.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMERouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMERouteView extends VgAfComponent implements VMEViewInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "VisioMoveEssential";

    private ViewGroup                 mView;
    private VMETheme                  mTheme;
    private VMEAppParams              mAppParams;
    /**
     * Starts as the holder returned by getNull() rather than a Java null, so RouteRequestHandler
     * can call set() on it before any route has arrived.
     */
    private VgIRouteRefPtr            mVgRoute       = VgIRouteRefPtr.getNull();
    private VgINavigationRefPtr       mVgNavigation  = VgINavigationRefPtr.getNull();
    private VMEComputeRouteInterface.RouteRequest mRouteRequest;
    private VMEComputeRouteInterface.RouteResult  mRouteResult;

    public VMERouteView(VgAfStateMachine stateMachine, JSONObject pInfo) throws JSONException {
        super(stateMachine, pInfo);
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are left unset; addView assigns them each
        // time the panel is attached.
        mView = (ViewGroup) inflater.inflate(R.layout.route_view, null);

        ImageButton clearRouteButton = (ImageButton) mView.findViewById(R.id.clearRouteButton);
        clearRouteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Dismiss the route view mode
                mStateMachine.sendBroadcast(new VMEMapRequestSignal());
            }
        });

        Button routeSetupButton = (Button) mView.findViewById(R.id.routeSetupButton);
        routeSetupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes mID so that RouteSetupViewFinishHandler can recognise the finish signal
                // addressed back to this component, along with the request to edit.
                mStateMachine.sendBroadcast(new VMERouteSetupViewRequestSignal(mID, mRouteRequest));
            }
        });
    }

    private void loadTheme() {
        // The theme and the app parameters are assigned together in ParametersLoadedHandler, so
        // once the theme is present, mAppParams is present for the options-button check below.
        if (mTheme == null)
            return;
        // Route view
        mView.setBackgroundColor(mTheme.getColorPrimary());
        mView.findViewById(R.id.headerSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
        TextView resultsTextView = (TextView)mView.findViewById(R.id.textView);
        resultsTextView.setTextColor(mTheme.getTextColorPrimary());

        // Set up options button
        Button routeSetupButton = (Button) mView.findViewById(R.id.routeSetupButton);

        // When options are disabled, the button is hidden with INVISIBLE rather than GONE, so it
        // keeps its place in the layout.
        if (true == mAppParams.mNavigationParams.mOptionsButtonAvailable) {
            routeSetupButton.setTextColor(mTheme.getTextColorPrimary());
        } else {
            routeSetupButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void addView(ViewGroup parent, RelativeLayout.LayoutParams layoutParams) {
        // Android throws if a view that already has a parent is added again. An attached but
        // hidden panel therefore only gets new layout params and is not added twice.
        if (mView.isShown() == false) {
            mView.setLayoutParams(layoutParams);
            if (mView.getParent() == null)
            {
                parent.addView(mView);
            }
        }
    }

    @Override
    public int getViewID() {
        return R.id.routeView;
    }

    @Override
    public boolean onKeyHandler(View v, int keyCode, KeyEvent event) {
        boolean bKeyHandled = true;
        // Only the release of the back key is consumed. The matching key-down event falls into the
        // else branch and returns false.
        if (keyCode ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mStateMachine.sendBroadcast(new VMEMapRequestSignal());
        }
        else
            bKeyHandled = false;
        return bKeyHandled;
    }

    @Override
    public void removeView(ViewGroup parent) {
        parent.removeView(mView);
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override()
        public void handleSignal(final VMEParametersLoadedSignal signal) {
            mTheme = signal.mTheme;
            mAppParams = signal.mAppParams;
            loadTheme();
        }
    }

    @SignalHandler(signal = VMERouteSetupViewFinishSignal.class)
    public class RouteSetupViewFinishHandler extends VgAfSignalHandler<VMERouteSetupViewFinishSignal> {
        @Override()
        public void handleSignal(final VMERouteSetupViewFinishSignal signal) {
            // Every finish signal reaches every handler, so those carrying another component's
            // receiver ID are ignored.
            if (signal.mReceiverID == mID) {
                if (signal.mRouteResult != null) {
                    mStateMachine.sendBroadcast(new VMERouteRequestSignal(signal.mRouteRequest, signal.mRouteResult, signal.mVgRoute, signal.mVgNavigation));
                } else {
                    // With no new result, the stored request, result and handles are re-broadcast,
                    // so the route shown before the setup view opened is requested again.
                    mStateMachine.sendBroadcast(new VMERouteRequestSignal(mRouteRequest, mRouteResult, mVgRoute, mVgNavigation));
                }
            }
        }
    }

    @SignalHandler(signal = VMEMapRequestSignal.class)
    public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal> {
        @Override()
        public void handleSignal(final VMEMapRequestSignal signal) {
            if (mVgRoute != null) {
                // The native route and navigation are released by emptying the holders. The holder
                // objects themselves stay in place, so RouteRequestHandler can refill them.
                // mRouteResult is left unchanged.
                mVgRoute.set(null);
            }
            if (mVgNavigation != null) {
                mVgNavigation.set(null);
            }
            mRouteRequest = null;
        }
    }

    @SignalHandler(signal = VMERouteRequestSignal.class)
    public class RouteRequestHandler extends VgAfSignalHandler<VMERouteRequestSignal> {
        @Override()
        public void handleSignal(final VMERouteRequestSignal signal) {
            mRouteRequest = signal.mRouteRequest;
            mRouteResult = signal.mRouteResult;
            // Copies the pointed-to native objects into this component's own holders instead of
            // keeping the signal's holders. A later set(null) here therefore only touches these
            // fields.
            mVgRoute.set(signal.mVgRoute.get());
            mVgNavigation.set(signal.mVgNavigation.get());
        }
    }
}
