/*
 * Drives a route setup panel: it lists an origin and a set of destinations, asks another component
 * to pick a place when a row is tapped, and requests a route whenever the edited request has both
 * an origin and a destination. A row tap stores the row index and broadcasts a locate-place
 * request tagged with mId. The matching finish signal writes the chosen place into mRouteRequest
 * through setOrigin or setWaypoint, and both end in requestRouteIfPossible. That method broadcasts
 * a compute request and shows a blocking overlay; the compute finish handler stores the result,
 * shows duration and length, enables Go and refreshes the list. Go, dismiss and Back each send a
 * finish signal to the component recorded in mInitiatorID, then clear it so the next open request
 * is accepted. The parameters, place data and map loaded signals must arrive before rows are drawn
 * or places are styled, because the theme, layout, DAOs and route computer they supply are used
 * without null checks.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEGradientDrawable;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceStyler;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEUnitFormatter;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;
import com.renlevex.visiomoveessential.views.VMEListViewWithStickyFooter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
/**
 * VMERouteSetupView is the component that displays the interface to setup a route
 */
// -------------------------------------------------------------------------------
public class VMERouteSetupView extends VgAfComponent implements
		VMEViewInterface {

	// ---------------------------------------------------------------------------
	// DEBUG
	// ---------------------------------------------------------------------------
	private static final String TAG = "VisioMoveEssential";
	private static final boolean DEBUG = false;

	// ---------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------
	private final int MAX_WAYPOINTS = 7;

	// ---------------------------------------------------------------------------
	// UI elements
	// ---------------------------------------------------------------------------
	private View mView;
	/**
	 * Rows come from RouteSetupAdapter; the Go button is looked up inside this list rather than in
	 * mView.
	 */
	private VMEListViewWithStickyFooter mListView;
	/**
	 * Enabled only after a compute finish reports a valid route; every path that cannot request a
	 * route disables it.
	 */
	private Button mGoButton;
	/**
	 * Its checked state mirrors mRouteRequest.isAccessible(), and setAccessible keeps the two in
	 * step.
	 */
	private ToggleButton mAccessible;
	/**
	 * Visible only when the last computed route has an origin and two or more destinations; see
	 * updateOptimizeButton.
	 */
	private final ToggleButton mOptimizeButton;
    /**
     * Shown by requestRouteIfPossible and hidden again only by ComputeRouteFinishHandler.
     */
    private final RelativeLayout mActivityOverlay;

	// ---------------------------------------------------------------------------
	// Adapters for the listview
	// ---------------------------------------------------------------------------
	private class RouteSetupAdapter extends BaseAdapter {

        /**
         * Counts the origin row, which is present even when empty, one row per destination, and a
         * trailing add row only when an origin is set. The floor of 2 keeps an empty origin row
         * plus an add-destination row. Example: an origin and 3 destinations give 3 + 2 = 5 rows;
         * no origin and no destinations give max(1, 2) = 2; no origin and 2 destinations give 3,
         * with no add row.
         */
        @Override
        public int getCount() {
            int nbItems = 0;
            nbItems += mRouteRequest.getDestinations().size();
            if (mRouteRequest.getOrigin() != null) {
                nbItems += 2;
            } else {
                nbItems += 1;
            }
            return Math.max(nbItems, 2);
        }

        /**
         * Row 0 maps to the origin, which may be null, and row n maps to destination n - 1. Any
         * row past the destinations returns null. The view code treats null as an empty origin
         * slot on row 0 and as the add row everywhere else.
         */
        @Override
        public Object getItem(int position) {
            Object item = null;
            if (position == 0) {
                // Origin
                item = mRouteRequest.getOrigin();
            } else {
                // Destinations
                if (position - 1 < mRouteRequest.getDestinations().size()) {
                    item = mRouteRequest.getDestinations().get(position - 1);
                } else {
                    // Last item of the list, used to add waypoints
                    return null;
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            // convertView is reused when the list recycles a row, so each setup step below must
            // overwrite every field it may have set for an earlier row.
            View myView = convertView;
            if (myView == null) { // if it's not recycled, initialize some
                // attributes

                LayoutInflater vi = (LayoutInflater) mStateMachine
                        .getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false gives the row the parent's layout
                // params while leaving the attaching to the ListView.
                myView = vi.inflate(R.layout.waypoint_view, parent, false);
            }

            myView.setBackgroundColor(mTheme.getColorPrimaryLight());
            setupRouteViewContent(myView, position);
            setupRouteViewIcon(myView, position);
            setupRouteViewClear(myView, position);
            return myView;
        }

        /**
         * Handle display for the icon
         * @param pWaypointView The view of the waypoint
         */
        private void setupRouteViewIcon(View pWaypointView, int position) {
            // Setup icon
            int iconResId = 0;
            ImageView icon = (ImageView) pWaypointView
                    .findViewById(R.id.waypointIcon);

            // Filled rows work as follows: row 0 is the start, rows before the last two are
            // intermediate stops, and the rest get the end icon. Example: with an origin and 3
            // destinations the count is 5, so rows 1 and 2 are waypoints, row 3 is the end and row
            // 4, which is empty, gets the plus icon.
            if (getItem(position) != null) {
                if (position == 0) {
                    iconResId = R.drawable.icon_instruction_start;
                } else {
                    if (position < getCount() - 2) {
                        iconResId = R.drawable.icon_instruction_waypoint;
                    } else {
                        iconResId = R.drawable.icon_instruction_end;
                    }
                }
            } else {
                // An empty row 0 still shows the start icon; any other empty row is the add row.
                if (position == 0) {
                    iconResId = R.drawable.icon_instruction_start;
                } else {
                    iconResId = R.drawable.icon_plus;
                }
            }

            icon.setImageResource(iconResId);
        }

        /**
         * Handle display for the clear button
         * @param pWaypointView The view of the waypoint
         */
        private void setupRouteViewClear(View pWaypointView, final int pPosition) {
            // Setup clear button
            ImageButton clear = (ImageButton) pWaypointView
                    .findViewById(R.id.waypointClear);
            // Reset to visible first, because a recycled row may have had the button hidden.
            clear.setVisibility(View.VISIBLE);

            if (getItem(pPosition) != null) {
                if (pPosition == 0) {
                    // Origin
                    clear.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Clearing the origin goes through setOrigin. With no origin,
                            // requestRouteIfPossible does not compute; it only disables Go and
                            // clears the route info.
                            setOrigin(null);

                        }

                    });
                } else {
                    // Waypoints
                    clear.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The row index minus one is the destination index, the same mapping
                            // that getItem uses.
                            removeWaypoint(pPosition - 1);

                        }
                    });
                }
            } else {
                clear.setVisibility(View.GONE);
            }

            // A focusable child inside a ListView row stops the list from delivering row clicks,
            // so the button is kept non-focusable to leave the row tappable.
            clear.setFocusable(false);
        }

        /**
         * Handle display for the view containing waypoint info
         * @param pWaypointView The view of the waypoint
         */
        private void setupRouteViewContent(View pWaypointView, int position) {
            // Dispatches on the item type: a String is looked up as a place ID, and a VMEPosition
            // is shown as the user's location.
            Object item = getItem(position);

            if (item != null) {
                if (item instanceof String) {
                    String waypoint = (String) item;
                    setupRouteViewContent(pWaypointView, waypoint);
                } else if (item instanceof VMEPosition) {
                    VMEPosition position1 = (VMEPosition) item;
                    setupRouteViewContent(pWaypointView, position1);
                }
            } else {
                // Empty slot: prompt to add a start or a destination
                TextView name;
                name = (TextView) pWaypointView
                        .findViewById(R.id.waypointName);
                // The accent color and the disabled state set this prompt apart from a chosen
                // place. Passing a null scene hides the building and floor lines a recycled row
                // may still hold.
                name.setTextColor(mTheme.getColorAccent());
                if (position == 0) {
                    name.setText(mStateMachine.getContext().getString(
                            R.string.RouteSetupView_AddStart));
                } else {
                    name.setText(mStateMachine.getContext().getString(
                            R.string.RouteSetupView_AddDestination));
                }
                name.setEnabled(false);
                setupRouteViewContent(pWaypointView, (VMESceneContext) null);
            }

        }

        /**
         * Format the content of the text views in the waypoint view
         * @param pWaypointView The view of the waypoint
         * @param pVMEPosition The current position
         */
        private void setupRouteViewContent(View pWaypointView,
                VMEPosition pVMEPosition) {
            TextView name;
            name = (TextView) pWaypointView
                    .findViewById(R.id.waypointName);
            name.setTextColor(mTheme.getTextColorPrimary());
            // The name is cleared first so a null position leaves no stale text. A non-null
            // position shows the generic your-location label plus its scene's building and floor.
            name.setText("");
            if (pVMEPosition != null) {
                name.setText(mStateMachine.getContext().getString(
                        R.string.Location_YourLocation));
                setupRouteViewContent(pWaypointView, pVMEPosition.getScene());
            }
            name.setEnabled(true);
        }

        /**
         * Format the content of the text views in the waypoint view
         * @param pWaypointView The view of the waypoint
         * @param pVMEContext The current scene
         */
        private void setupRouteViewContent(View pWaypointView,
                VMESceneContext pVMEContext) {
            TextView building;
            TextView floor;

            // Both lines start invisible and are shown only once a name is found, so old text from
            // a recycled row never stays on screen.
            building = (TextView) pWaypointView
                    .findViewById(R.id.buildingName);
            building.setTextColor(mTheme.getTextColorSecondary());
            building.setVisibility(View.INVISIBLE);

            floor = (TextView) pWaypointView
                    .findViewById(R.id.floorName);
            floor.setTextColor(mTheme.getTextColorSecondary());
            floor.setVisibility(View.INVISIBLE);

            if (pVMEContext != null) {
                // Outdoor scenes show the venue name instead of a building. Indoor scenes look up
                // the building by ID and then the floor inside it. A failed lookup keeps that line
                // hidden, and a floor is shown only when its building was found.
                if (pVMEContext.isOutside()) {
                    building.setText(mVenueLayout.mName);
                    building.setVisibility(View.VISIBLE);
                } else {
                    VMEBuilding selectedBuilding = mVenueLayout
                            .mBuildings.get(
                                    pVMEContext.getBuildingID());
                    if (selectedBuilding != null) {
                        building.setText(selectedBuilding
                                .mName);
                        building.setVisibility(View.VISIBLE);

                        VMEFloor selectedFloor = selectedBuilding.getFloorWithId(pVMEContext.getFloorID());
                        if (selectedFloor != null) {
                            floor.setText(selectedFloor.mName);
                            floor.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

        /**
         * Format the content of the text views in the waypoint view
         * @param pWaypointView The view of the waypoint
         * @param pWaypointID The id of the place to select
         */
        private void setupRouteViewContent(View pWaypointView,
                String pWaypointID) {
            TextView name;
            name = (TextView) pWaypointView
                    .findViewById(R.id.waypointName);
            name.setTextColor(mTheme.getTextColorPrimary());

            // The row needs both the POI descriptor, whose layer name maps to a scene, and the
            // place, which gives the display name. If either DAO lacks the ID, the row shows the
            // place-not-available text instead.
            VgPOIDescriptor placeDescriptor = mPoiDao.get(pWaypointID);
            VMEPlace place = mPlaceDao.get(pWaypointID);
            if (place != null && placeDescriptor != null) {
                name.setText(place.getName());
                VMESceneContext scene = mVenueLayout.getSceneForLayerName(placeDescriptor.getMLayerName());
                setupRouteViewContent(pWaypointView, scene);
            } else {
                name.setText(mStateMachine.getContext().getString(R.string.RouteSetupView_PlaceNotAvailable));
            }

            name.setEnabled(true);
        }

    }

	/**
	 * Snapshot of the last finished computation, which the Go button forwards. The native
	 * references start as null references rather than Java null, so the set() calls in the finish
	 * handler have an object to copy into.
	 */
	private class RouteComputeResult {
		/**
		 * The request as it was sent to the computer. updateOptimizeButton reads it to tell
		 * whether the displayed route was optimized.
		 */
		public VMEComputeRouteInterface.RouteRequest mRouteRequest;
		public VMEComputeRouteInterface.RouteResult mRouteResult;
		public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();
		public VgINavigationRefPtr mVgNavigation = VgINavigationRefPtr
				.getNull();
	}

	// ---------------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------------
	final private RouteSetupAdapter mRouteSetupAdapter;
	private VMETheme mTheme;
	private VMEVenueLayout mVenueLayout;
	private VMEPlaceDao mPlaceDao;
	private VMEPoiDao mPoiDao;
	/**
	 * Fetched when the map loads. The place styler calls it to disable places that cannot be
	 * routed.
	 */
	private VMERouteComputer mRouteComputer;
	/**
	 * Created once in the constructor and then updated in place by each compute finish.
	 */
	private RouteComputeResult mRouteComputeResult;
	/**
	 * The request being edited. It is replaced by a new one on each open request and by the
	 * corrected request after a successful computation. Its destination order is reset to IN_ORDER
	 * after every computation, so optimizing applies to one computation only.
	 */
	private VMEComputeRouteInterface.RouteRequest mRouteRequest;
	/**
	 * Random for each instance. It is sent as the sender ID in locate and compute requests and
	 * compared against the receiver ID of their finish signals, which picks out replies meant for
	 * this panel.
	 */
	private UUID mId = UUID.randomUUID();
	/**
	 * The list row last tapped: 0 is the origin; n is destination n - 1 or, when n equals the
	 * destination count plus one, the add row.
	 */
	private int mEditedWaypointIndex;
	private VMELocatePlaceStyler mStyler;
	/**
	 * ID of the component that opened the panel. While it is non-null, further open requests are
	 * ignored, until a finish path clears it.
	 */
	private UUID mInitiatorID;

	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------
	// ---------------------------------------------------------------------------
	public VMERouteSetupView(VgAfStateMachine pStateMachine,
			JSONObject pAttributes) throws JSONException {
		super(pStateMachine, pAttributes);

		// Greys out places in the place picker that the route computer cannot route to; items that
		// are not places stay enabled. It dereferences mRouteComputer, so it relies on the map
		// loaded signal having arrived first.
		mStyler = new VMELocatePlaceStyler() {
            @Override
            public void styleView(View pView, Object pItem) {
                boolean itemIsValid = true;
                if (pItem instanceof VMEPlace) {
                    VMEPlace place = (VMEPlace) pItem;
                    itemIsValid = mRouteComputer.routable(place.getID());
                }
                pView.setEnabled(itemIsValid);
            }
        };

		mRouteComputeResult = new RouteComputeResult();

		// A new panel starts with the fastest route type and destinations visited in the given
		// order.
		mRouteRequest = new VMEComputeRouteInterface.RouteRequest(VMEComputeRouteInterface.RouteRequestType.FASTEST, VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);

		LayoutInflater vi = (LayoutInflater) mStateMachine.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			// Inflated without a parent; addView sets its layout params before it is added to a
			// container.
			mView = vi.inflate(R.layout.route_setup_view, null);
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}

		ImageButton dismiss = (ImageButton) mView
				.findViewById(R.id.dismissButton);
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss reply carries only the initiator and no route. Clearing mInitiatorID
				// afterwards frees the panel for the next open request.
				mStateMachine.sendBroadcast(new VMERouteSetupViewFinishSignal(
						mInitiatorID));
				mInitiatorID = null;
			}
		});

		mListView = (VMEListViewWithStickyFooter) mView
				.findViewById(R.id.routeWaypointList);
		mRouteSetupAdapter = new RouteSetupAdapter();
		mListView.setAdapter(mRouteSetupAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Remembers which row is being edited, so LocatePlaceFinishReceiver can tell
				// whether the chosen place is the origin, a replacement destination or a new one.
				mEditedWaypointIndex = position;
				mStateMachine.sendBroadcast(new VMELocatePlaceRequestSignal(
						mId, mStateMachine.getContext().getString(R.string.LocatePlaceView_Title), mStyler));
			}

		});

		mGoButton = (Button) mListView.findViewById(R.id.startRouteButton);

		mGoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the stored result of the last computation, not mRouteRequest, so the
				// initiator receives the request exactly as computed together with its route and
				// navigation.
				mStateMachine
						.sendBroadcast(new VMERouteSetupViewFinishSignal(
								mInitiatorID,
								mRouteComputeResult.mRouteRequest,
								mRouteComputeResult.mRouteResult,
								mRouteComputeResult.mVgRoute,
								mRouteComputeResult.mVgNavigation));
				mInitiatorID = null;
			}
		});
		// Stays disabled until a compute finish reports a valid route.
		mGoButton.setEnabled(false);

		mAccessible = (ToggleButton) mView
				.findViewById(R.id.accessibilityButton);

		mAccessible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Also fires when setAccessible changes the checked state through setChecked. The
				// nested setAccessible then calls setChecked with the same value, which fires no
				// further change, so the chain stops there.
				setAccessible(isChecked);
			}
		});

		mOptimizeButton = (ToggleButton) mView.findViewById(R.id.optimizeButton);

		mOptimizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets OPTIMAL for one computation only: the compute finish handler restores
				// IN_ORDER, and the button is disabled while the displayed route is already
				// optimal.
				mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL);
				requestRouteIfPossible();
			}
		});

        mActivityOverlay = (RelativeLayout) mView
                .findViewById(R.id.routeActivity);
        mActivityOverlay.setVisibility(View.GONE);
        mActivityOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Intercept all events on this view so scrolling wont affect the
                // elements underneath
                return true;
            }
        });
	}

	/**
	 * Appends a destination only while fewer than MAX_WAYPOINTS (7) exist; at the limit the place
	 * is dropped without any notice. Reaching exactly 7 hides the list footer. Example: with 6
	 * destinations, a seventh is added, a route is requested and the footer is hidden; an eighth
	 * call does nothing.
	 */
	private void addWaypoint(String pPlaceID) {
		if (mRouteRequest.getDestinations().size() < MAX_WAYPOINTS) {
			mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
			mRouteRequest.addDestination(pPlaceID);
			requestRouteIfPossible();
			if (mRouteRequest.getDestinations().size() == MAX_WAYPOINTS) {
				mListView.hideFooter();
			}
		}
	}

	@SignalHandler(signal = VMEMapLoadedSignal.class)
	public class MapLoadedHandler extends
			VgAfSignalHandler<VMEMapLoadedSignal> {
		@Override
		public void handleSignal(VMEMapLoadedSignal pSignal) {
			// The route computer is fetched by name from the state machine when the map has
			// loaded; the place styler depends on it.
			mRouteComputer = (VMERouteComputer) mStateMachine
					.getComponent("routeComputer");
		}

	}

	@SignalHandler(signal = VMEComputeRouteFinishSignal.class)
	public class ComputeRouteFinishHandler extends
			VgAfSignalHandler<VMEComputeRouteFinishSignal> {
		@Override
		public void handleSignal(VMEComputeRouteFinishSignal pSignal) {

			// Only replies whose receiver ID is this panel's mId are handled; computations
			// requested by other components are ignored.
			if (pSignal.mReceiverID == null || pSignal.mReceiverID != mId) return;

			// Copies the native route and navigation into the references held by
			// mRouteComputeResult, which Go later sends on.
			mRouteComputeResult.mVgRoute.set(pSignal.mVgRoute.get());
			mRouteComputeResult.mVgNavigation.set(pSignal.mVgNavigation.get());
			// Keeps the request as it was originally sent, so updateOptimizeButton can see the
			// destination order that produced this route.
			mRouteComputeResult.mRouteRequest = pSignal.mOriginalRouteRequest;
			mRouteComputeResult.mRouteResult = pSignal.mRouteResult;

			TextView info = (TextView) mView.findViewById(R.id.routeInfoText);
			info.setTypeface(null, Typeface.BOLD);
			// On failure, mRouteRequest stays as the user edited it and Go is disabled. On
			// success, it is replaced by the corrected request returned by the computer, and Go is
			// enabled.
			if (mRouteComputeResult.mVgRoute == null || !mRouteComputeResult.mVgRoute.isValid())
			{
				info.setText(R.string.RouteSetupView_ComputeFail);
				mGoButton.setEnabled(false);
			}
			else
			{
				mRouteRequest = pSignal.mCorrectedRouteRequest;
				VMEUnitFormatter unitFormatter = new VMEUnitFormatter(mStateMachine.getContext());
				String duration = unitFormatter
						.stringFromSeconds(mRouteComputeResult.mVgRoute.getDuration());
				String routeInfoText = String
						.format(
								"%s (%s)",
								duration,
								unitFormatter
										.stringFromMeters(mRouteComputeResult.mVgRoute
												.getLength()));

				// Colors the duration with the primary text color and the bracketed length, after
				// the separating space, with the secondary color. Example: for duration "12 min"
				// and length "850 m", the text is "12 min (850 m)"; the first span covers 0 to 6
				// and the second covers 7 to 14, skipping the space at index 6.
				Spannable routeSpan = new SpannableString(routeInfoText);
				routeSpan.setSpan(
						new ForegroundColorSpan(mTheme.getTextColorPrimary()), 0,
						duration.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				routeSpan.setSpan(
						new ForegroundColorSpan(mTheme.getTextColorSecondary()),
						duration.length() + 1, routeInfoText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				info.setText(routeSpan);
				mGoButton.setEnabled(true);
			}

			// Runs before the order reset below and reads mRouteComputeResult rather than
			// mRouteRequest. An optimized route therefore still shows the button as checked and
			// disabled.
			updateOptimizeButton();

			// Later edits start from IN_ORDER again; optimizing once more needs another tap on the
			// optimize button.
			mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
			mRouteSetupAdapter.notifyDataSetChanged();
			// Ends the busy state begun in requestRouteIfPossible, whether the computation
			// succeeded or failed.
			mActivityOverlay.setVisibility(View.GONE);
			mView.requestLayout();
		}
	}

	@SignalHandler(signal = VMEParametersLoadedSignal.class)
	public class ParametersLoadedHandler extends
			VgAfSignalHandler<VMEParametersLoadedSignal> {
		@Override
		public void handleSignal(VMEParametersLoadedSignal pSignal) {
			// Supplies the venue layout and theme used when rows are drawn; loadTheme applies the
			// theme at once to the view built in the constructor.
			mVenueLayout = pSignal.mVenueLayout;
			mTheme = pSignal.mTheme;
			loadTheme();
		}
	}

	@SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
	public class PlaceDataLoadedHandler extends
			VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
		@Override
		public void handleSignal(VMEPlaceDataLoadedSignal pSignal) {
			// Row content looks place IDs up in both DAOs, so rows that name places need this data
			// first.
			mPlaceDao = pSignal.mPlaceDao;
			mPoiDao = pSignal.mPoiDao;
		}
	}

	// ---------------------------------------------------------------------------
	// LocatePlaceFinishReceiver
	// ---------------------------------------------------------------------------
	@SignalHandler(signal = VMELocatePlaceFinishSignal.class)
	public class LocatePlaceFinishReceiver extends
			VgAfSignalHandler<VMELocatePlaceFinishSignal> {
		/**
		 * Replies meant for other components are skipped by comparing the receiver ID with mId. A
		 * null or empty place ID means nothing was chosen, and the request is left unchanged.
		 */
		@Override
		public void handleSignal(VMELocatePlaceFinishSignal pSignal) {
			// Check that the signal is targeted to us
			if (!pSignal.mReceiverID.equals(mId)) {
				return;
			}

            if (null != pSignal.mPlaceID && !pSignal.mPlaceID.isEmpty()) {
                // Row 0 is the origin; every other row goes through setWaypoint, which decides
                // between replacing and appending.
                if (mEditedWaypointIndex == 0) {
                    setOrigin(pSignal.mPlaceID);
                } else {
                    setWaypoint(mEditedWaypointIndex, pSignal.mPlaceID);
                }
            }

            // mInitiatorID is cleared before the open request is broadcast again, because
            // RouteSetupViewRequestHandler ignores requests while it is set. The resent signal
            // reopens the panel for the same initiator with the updated request. If no initiator
            // was recorded, the resent signal has a null receiver and is ignored.
            UUID previousInitiator = mInitiatorID;
            mInitiatorID = null;
			mStateMachine.sendBroadcast(new VMERouteSetupViewRequestSignal(
					previousInitiator, mRouteRequest));

		}
	}

	// ---------------------------------------------------------------------------
	// RouteSetupViewRequestHandler
	// ---------------------------------------------------------------------------
	@SignalHandler(signal = VMERouteSetupViewRequestSignal.class)
	public class RouteSetupViewRequestHandler extends
			VgAfSignalHandler<VMERouteSetupViewRequestSignal> {
		/**
		 * Accepts an open request only when the panel is idle and the signal names a receiver.
		 * That receiver becomes mInitiatorID and later receives the finish signal.
		 */
		@Override
		public void handleSignal(VMERouteSetupViewRequestSignal pSignal) {
			// Check if already busy (user clicked menu etc...)
			if (mInitiatorID != null || pSignal.mReceiverID == null)
				return;

			mInitiatorID = pSignal.mReceiverID;

			if (pSignal.mRouteRequest != null) {
				// Builds a new RouteRequest from the one in the signal, syncs the accessibility
				// toggle and requests a route. When the signal carries no request, the panel keeps
				// its previous one.
				mRouteRequest = new VMEComputeRouteInterface.RouteRequest(pSignal.mRouteRequest);
				setAccessible(mRouteRequest.isAccessible());
				requestRouteIfPossible();
			}
		}
	}

	/**
	 * Any edit resets the destination order to IN_ORDER and then asks for a new route. A null ID
	 * clears the origin, which stops route requests until an origin is chosen again.
	 */
	private void setOrigin(String pPlaceID) {
		mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
		mRouteRequest.setOrigin(pPlaceID);
		requestRouteIfPossible();
	}

	private void setWaypoint(int pWaypointIndex, String pPlaceID) {
		if (pWaypointIndex == 0) {
			setOrigin(pPlaceID);
		}
		// A row index equal to the destination count plus one is the add row, so the place is
		// appended; any other row replaces destination index - 1. Example: with 2 destinations,
		// row 3 appends a new one and row 2 replaces destination 1.
		if (pWaypointIndex == mRouteRequest.getDestinations().size() + 1) {
			addWaypoint(pPlaceID);
		} else {
			mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
			mRouteRequest
					.replaceDestination(pWaypointIndex - 1, pPlaceID);
			requestRouteIfPossible();
		}
	}

	/**
	 * Takes a destination index, not a row index; the clear button passes row - 1. Unlike the
	 * other edits, it does not reset the destination order before requesting a route.
	 */
	private void removeWaypoint (int pWaypointIndex) {
		mRouteRequest.removeDestinationAtIndex(pWaypointIndex);
		requestRouteIfPossible();
	}

	/**
	 * A route needs an origin and at least one destination. Otherwise the previous route is
	 * cleared from view: Go is disabled, the info text is emptied and the list is redrawn.
	 */
	private void requestRouteIfPossible() {
		if (mRouteRequest.getOrigin() != null
				&& mRouteRequest.getDestinations().size() > 0) {
			// The overlay stays up until a compute finish signal addressed to mId arrives.
			mActivityOverlay.setVisibility(View.VISIBLE);
			mStateMachine.sendBroadcast(new VMEComputeRouteRequestSignal(mId,
					mRouteRequest));
		} else {
			mGoButton.setEnabled(false);
			TextView info = (TextView) mView.findViewById(R.id.routeInfoText);
			info.setText("");
			updateOptimizeButton();
			mListView.setAdapter(mRouteSetupAdapter);
			mRouteSetupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the request and the toggle in step, then recomputes the route with the new
	 * accessibility setting.
	 */
	private void setAccessible(boolean pIsAccessible) {
		mRouteRequest.setAccessible(pIsAccessible);
		mAccessible.setChecked(pIsAccessible);
		requestRouteIfPossible();
	}

	/**
	 * The button is shown only when the last computation had an origin, more than one destination
	 * and a valid route. If that route was computed with OPTIMAL or OPTIMAL_FINISH_ON_LAST, the
	 * button shows checked and disabled; otherwise it shows unchecked and enabled, so it can be
	 * tapped.
	 */
	private void updateOptimizeButton () {
		if (mRouteComputeResult != null
				&& mRouteComputeResult.mRouteRequest != null
				&& mRouteComputeResult.mRouteRequest.getOrigin() != null
				&& mRouteComputeResult.mRouteRequest.getDestinations().size() > 1
				&& mRouteComputeResult.mVgRoute.isValid()) {
			if (mRouteComputeResult.mRouteRequest.getRouteDestinationOrder() == VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL
					|| mRouteComputeResult.mRouteRequest.getRouteDestinationOrder() == VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST)
			{
				mOptimizeButton.setEnabled(false);
				mOptimizeButton.setChecked(true);
			}
			else
			{
				mOptimizeButton.setEnabled(true);
				mOptimizeButton.setChecked(false);
			}
			mOptimizeButton.setVisibility(View.VISIBLE);
		} else {
			mOptimizeButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Applies theme colors to the header, separators, list and info text, and builds state-based
	 * color lists for the three buttons. It needs mTheme, so it runs from ParametersLoadedHandler.
	 */
	private void loadTheme() {
		mView.findViewById(R.id.routeSetupHeader).setBackgroundColor(
				mTheme.getColorPrimary());
		mView.findViewById(R.id.headerSeparator).setBackgroundColor(
				mTheme.getColorPrimaryDark());
		mView.findViewById(R.id.routeWaypointSeparator).setBackgroundColor(
				mTheme.getColorPrimaryDark());

		TextView title = (TextView) mView.findViewById(R.id.routeSetupTitle);
		title.setTextColor(mTheme.getTextColorPrimary());

		mView.findViewById(R.id.routeWaypointList).setBackgroundColor(
				mTheme.getColorPrimary());

		TextView text = (TextView) mView.findViewById(R.id.routeInfoText);
		text.setTextColor(mTheme.getTextColorPrimary());

		// A ColorStateList uses the first entry whose states match, so enabled views take the
		// first color and disabled views the second.
		int[][] states_float = new int[][] {
				new int[] { android.R.attr.state_enabled }, // enabled
				new int[] { -android.R.attr.state_enabled }, // disabled
		};

		int[] colors_float = new int[] { mTheme.getColorAccent(),
				mTheme.getButtonColorDisabled(), };

		ColorStateList colorList = new ColorStateList(states_float, colors_float);

		int[][] states = new int[][] {
				new int[] { android.R.attr.state_enabled }, // enabled
				new int[] { -android.R.attr.state_enabled }, // disabled
		};

		int[] colors = new int[] { mTheme.getColorAccentInverse(),
				mTheme.getButtonColorDisabledInverse(), };

		ColorStateList stateList = new ColorStateList(states, colors);

		// Go's background follows its enabled state with the accent or disabled color, and its
		// text uses the inverse pair so it stays readable on that background.
		VMEGradientDrawable gradientDrawable = new VMEGradientDrawable();
		gradientDrawable.setColorStateList(colorList);

		// setBackground is only available from API 16
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mGoButton.setBackgroundDrawable(gradientDrawable);
		} else {
			mGoButton.setBackground(gradientDrawable);
		}
		mGoButton.setTextColor(stateList);

		// The accessibility toggle shows the accent color when checked and the normal button color
		// when unchecked.
		int[][] stateCheckable = new int[][] {
				new int[] { android.R.attr.state_checked }, // checked
				new int[] { -android.R.attr.state_checked }, // unchecked
		};

		int[] colorCheckable = new int[] { mTheme.getColorAccent(),
				mTheme.getButtonColorEnabled(), };

		ColorStateList stateListCkeckable = new ColorStateList(stateCheckable, colorCheckable);

		mAccessible.setTextColor(stateListCkeckable);

		int[][] optimizeStates = new int[][] {
				new int[] { android.R.attr.state_enabled }, // enabled
				new int[] { -android.R.attr.state_enabled }, // disabled
		};

		int[] optimizeColors = new int[] { mTheme.getButtonColorEnabled(),
				mTheme.getButtonColorDisabled(), };

		ColorStateList optimizeStateList = new ColorStateList(optimizeStates,
				optimizeColors);
		mOptimizeButton.setTextColor(optimizeStateList);
	}

	// ---------------------------------------------------------------------------
	// Implementation Of The VMEViewInterface Interface
	// ---------------------------------------------------------------------------
	@Override
	public void addView(ViewGroup pViewGroup, RelativeLayout.LayoutParams pLayoutParams) {
		// Add view to viewgroup
		if (!mView.isShown()) {
			// Only a view that is not yet shown is animated in. The parent check avoids calling
			// addView on a view that already has a parent, which ViewGroup rejects with an
			// exception.
			mView.setLayoutParams(pLayoutParams);
			Animation slideInRight = AnimationUtils.loadAnimation(
					mStateMachine.getContext(), R.anim.slide_in_right);
			mView.startAnimation(slideInRight);
			if (mView.getParent() == null) {
				pViewGroup.addView(mView);
			}
		}
	}

	@Override
	public int getViewID() {
		return R.id.routeSetupView;
	}

	@Override
	public boolean onKeyHandler(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is handled on key release only; the key press returns false and is left unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Back behaves like dismiss: it sends a finish signal with no route.
				mStateMachine
						.sendBroadcast(new VMERouteSetupViewFinishSignal(
								mInitiatorID));
				mInitiatorID = null;
				consumed = true;
			}
		}
		return consumed;
	}

	@Override
	public void removeView(final ViewGroup pViewGroup) {
		// Removal waits for the slide-out to end, and it is posted to the parent's queue rather
		// than done inside the animation callback.
		Animation slideOutRight = AnimationUtils.loadAnimation(
				mStateMachine.getContext(), R.anim.slide_out_right);
		slideOutRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pViewGroup.post(new Runnable() {

					@Override
					public void run() {
						pViewGroup.removeView(mView);

					}
				});

			}
		});
		mView.startAnimation(slideOutRight);

	}
}
