/*
 * Shows one text view holding the centre-search label; start opens it from any activity and passes
 * no extras.
 */
package com.fenvaza.mallcomm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The centre search screen in its plainest form.
 */
public class SearchCentreActivity extends Activity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchCentreActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text view is the whole content view, built in code with no layout.
        TextView text = new TextView(this);
        text.setText(R.string.app_search_centre);
        setContentView(text);
    }
}
