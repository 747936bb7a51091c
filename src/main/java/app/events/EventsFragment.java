package app.events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The user's events screen in its plainest form: the category key (null for all events) and the
 * subtitle it was opened with.
 */
public class EventsFragment extends Fragment {
    public static EventsFragment newInstance(String categoryKey, String subtitle) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString("category_key", categoryKey);
        args.putString("subtitle", subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        String subtitle = requireArguments().getString("subtitle");
        text.setText(subtitle == null ? "" : subtitle);
        return text;
    }
}
