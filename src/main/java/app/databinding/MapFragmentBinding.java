package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.R;
import com.renlevex.visiomoveessential.VMEMapView;

/**
 * Binding of map_fragment: the map view, bound as mapView. No variables, so nothing to rebind.
 */
public class MapFragmentBinding extends ViewDataBinding {
    public final VMEMapView mapView;

    public MapFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mapView = root.findViewById(R.id.mapView);
    }
}
