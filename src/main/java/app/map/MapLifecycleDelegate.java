/*
 * Lifecycle calls that MapFragment forwards to its map implementation; attach comes first, from
 * the fragment's constructor.
 */
package app.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MapLifecycleDelegate {
    void attach(MapFragment fragment);

    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onActivityCreated();

    void onDestroyView();

    void onPause();

    void onResume();
}
