package app.registration;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The registration screen in its plainest form: it shows the centre it registers with.
 */
public class RegistrationActivity extends Activity {
    public static final String EXTRA_CENTRE_CODE = "centre_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_CENTRE_CODE));
        setContentView(text);
    }
}
