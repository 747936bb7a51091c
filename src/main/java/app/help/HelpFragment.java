/*
 * Shows a help screen's subtitle above its help text in one text view. Both come from the
 * arguments that newInstance stores, so they survive the fragment being recreated.
 */
package app.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The help and support screen in its plainest form: its subtitle and help text.
 */
public class HelpFragment extends Fragment {
    public static HelpFragment newInstance(String subtitle, String helpText) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString("subtitle", subtitle);
        args.putString("help_text", helpText);
        fragment.setArguments(args);
        return fragment;
    }

    public String getHelpText() {
        // requireArguments throws on an instance whose arguments were never set, such as one made
        // with the plain constructor rather than newInstance.
        return requireArguments().getString("help_text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        String subtitle = requireArguments().getString("subtitle");
        // A null subtitle drops its line and the newline with it, so the help text then stands
        // first.
        text.setText((subtitle == null ? "" : subtitle + "\n") + getHelpText());
        return text;
    }
}
