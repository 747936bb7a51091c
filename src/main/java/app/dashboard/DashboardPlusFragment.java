/*
 * Shows the title of the menu item the screen was opened from, as a single text view. newInstance
 * keeps the holder in a field and also copies its title into the arguments, so onCreateView can
 * fall back on that saved title once the fragment is recreated and the field is null again.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvaza.mallcomm.Helpers.MenuItemHolder;

/**
 * The dashboard-plus screen in its plainest form: it shows the title of the menu item it was
 * opened from.
 */
public class DashboardPlusFragment extends Fragment {
    private static final String ARG_TITLE = "title";

    private MenuItemHolder holder;

    public static DashboardPlusFragment newInstance(MenuItemHolder holder) {
        DashboardPlusFragment fragment = new DashboardPlusFragment();
        fragment.holder = holder;
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, holder == null || holder.getItem() == null ? "" : holder.getItem().getTitle());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        // The live holder wins, and a holder without an item gives an empty title. With neither a
        // holder nor arguments, the text is empty.
        text.setText(holder != null ? (holder.getItem() == null ? "" : holder.getItem().getTitle())
                : getArguments() == null ? "" : getArguments().getCharSequence(ARG_TITLE, ""));
        return text;
    }
}
