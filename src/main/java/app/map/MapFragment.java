/*
 * Hosts the map screen and hands view creation and lifecycle events to a MapLifecycleDelegate. The
 * constructor creates a MapPresenter reflectively and attaches itself to it. If that fails, the
 * presenter stays null: onCreateView shows an error layout with the map-unavailable message, and
 * every lifecycle forward is skipped. The toolbar, search and share flags all return false.
 */
package app.map;

import models.CategoryRecord;
import app.host.HostFragment;
import app.host.MapHost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaza.mallcomm.R;

public class MapFragment extends HostFragment {
    private final MapLifecycleDelegate presenter;

    public MapFragment() {
        MapLifecycleDelegate delegate;
        try {
            // Creation goes through Class.newInstance, so any failure, including an exception from
            // the presenter's constructor, is caught here and leaves the delegate null instead of
            // breaking fragment construction.
            delegate = (MapLifecycleDelegate) MapPresenter.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            delegate = null;
        }
        this.presenter = delegate;
        MapLifecycleDelegate mapLifecycleDelegate = this.presenter;
        // attach runs inside the constructor, before any lifecycle callback, so the presenter
        // already holds this fragment when onCreateView is reached.
        if (mapLifecycleDelegate != null) {
            mapLifecycleDelegate.attach(this);
        }
    }

    /**
     * Stores the record and title as arguments through HostFragment.createArguments; onCreate
     * reads them back.
     */
    public static MapHost create(CategoryRecord categoryRecord, String title) {
        MapFragment fragment = new MapFragment();
        fragment.setArguments(HostFragment.createArguments(categoryRecord, title));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null presenter means reflective creation failed, so an error view stands in for the
        // map.
        if (this.presenter == null) {
            View view = inflater.inflate(R.layout.view_exception, container, false);
            ((TextView) view.findViewById(R.id.textViewException)).setText(R.string.MAPS_MAP_UNAVAILABLE);
            return view;
        }
        return this.presenter.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.presenter != null) {
            this.presenter.onDestroyView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.presenter != null) {
            this.presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onResume();
        }
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public boolean hasSearch() {
        return false;
    }

    @Override
    public boolean hasShare() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.presenter != null) {
            this.presenter.onActivityCreated();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // When getArguments() returns null, readArguments is skipped.
        if (arguments != null) {
            readArguments(arguments);
        }
    }
}
