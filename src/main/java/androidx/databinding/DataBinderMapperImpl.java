package androidx.databinding;

import android.view.View;

import app.databinding.MapFragmentBinding;

import com.fenvaza.mallcomm.R;

/**
 * The app's binding mapper, which the data-binding compiler makes from the layouts that have a
 * binding; written by hand here for the one layout the built screens bind, map_fragment.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.map_fragment) {
            return new MapFragmentBinding(bindingComponent, view);
        }
        return null;
    }
}
