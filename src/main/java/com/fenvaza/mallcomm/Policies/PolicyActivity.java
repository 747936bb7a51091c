package com.fenvaza.mallcomm.Policies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The policy screen in its plainest form: it shows which policy it was opened for.
 */
public class PolicyActivity extends Activity {
    public static final String EXTRA_TYPE = "policy_type";

    public static void start(Activity activity, PolicyContent.Type type) {
        activity.startActivity(new Intent(activity, PolicyActivity.class).putExtra(EXTRA_TYPE, type.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TYPE));
        setContentView(text);
    }
}
