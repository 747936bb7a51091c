package launcher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaza.mallcomm.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device that starts the app (the host here is Robolectric): it starts the
 * stand-in map server on localhost with the sample venue, starts the app's launcher activity,
 * accepts the map download prompt as a user would, waits until the map shows or fails, then prints
 * what the screen shows and the titles of its options menu, and writes a screenshot of the window.
 * <p>
 * {@code mvn -B -q test-compile exec:java [-Dexec.args=shot.png]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final long WAIT_MILLIS = 30000;
    /** Read in the sandbox, which loads this class anew: main hands the path over as a system property. */
    private static final File screenshot = new File(System.getProperty("launcher.screenshot", "target/screenshot.png"));

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            System.setProperty("launcher.screenshot", args[0]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StandInServer server = StandInServer.start().addVenue("sample", new File("stubs/venue/sample")).useForSdk();
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        List<String> shown = new ArrayList<>();
        String outcome = "nothing after " + WAIT_MILLIS + " ms";
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            if (prompt != null && prompt.isShowing()) {
                System.out.println("Prompt accepted: " + shadowOf(prompt).getMessage());
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            List<String> now = texts(window, new ArrayList<>());
            if (!now.equals(shown)) {
                shown = now;
                System.out.println("Screen shows: " + shown);
            }
            if (isShown(window, com.renlevex.visiomoveessential.R.id.selectorView)) {
                outcome = "the map";
                break;
            }
            if (isShown(window, com.renlevex.visiomoveessential.R.id.errorView)
                    || isShown(window, com.fenvaza.mallcomm.R.id.textViewException)) {
                outcome = "a failure";
                break;
            }
            Thread.sleep(100);
        }
        System.out.println("Outcome: " + outcome + "; screen shows: " + shown);
        android.view.Menu options = shadowOf(activity).getOptionsMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            titles.add(String.valueOf(options.getItem(i).getTitle()));
        }
        System.out.println("Options menu: " + titles);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File folder = screenshot.getAbsoluteFile().getParentFile();
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    private static boolean isShown(View window, int id) {
        View view = window.findViewById(id);
        return view != null && view.isShown();
    }

    /** The texts of the views on screen, in drawing order. */
    private static List<String> texts(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
