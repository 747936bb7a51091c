/*
 * Shows an alert dialog with a password field and cancel and OK buttons. It is added to
 * MainActivity's fragment manager under a fixed tag.
 */
package app.password;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.R;

/**
 * The change-password dialog in its plainest form: a password field with cancel and OK.
 */
public class ChangePasswordDialog extends DialogFragment {
    /**
     * The tag under which show adds the dialog, so the dialog can be found again in the fragment
     * manager.
     */
    public static final String TAG = "change_password";

    public static void show(MainActivity activity) {
        new ChangePasswordDialog().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText password = new EditText(requireContext());
        // The password variation hides the typed characters, and it only takes effect when
        // combined with the text class.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_change_password)
                .setView(password)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
