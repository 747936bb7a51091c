package com.fenvaza.mallcomm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A screen of the app that is not in this code, in its plainest form: it shows the screen's name
 * and the subtitle it was opened with.
 */
public class ScreenFragment extends Fragment {
    public static ScreenFragment newInstance(String screen, String subtitle) {
        ScreenFragment fragment = new ScreenFragment();
        Bundle args = new Bundle();
        args.putString("screen", screen);
        args.putString("subtitle", subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    public String getScreen() {
        return requireArguments().getString("screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        String subtitle = requireArguments().getString("subtitle");
        text.setText(getScreen() + (subtitle == null ? "" : "\n" + subtitle));
        return text;
    }
}
