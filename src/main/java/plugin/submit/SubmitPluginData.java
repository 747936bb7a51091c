package plugin.submit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the plugin data submissions waiting to be sent (each saved with toString under its key)
 * and sends them: each is refreshed off the main thread, those that can be retried are kept, and
 * the first alert is shown.
 */
public class SubmitPluginData {
    private static final String PREFS = "plugin_submissions";

    public static void save(Context context, PluginSubmission submission) {
        prefs(context).edit().putString(submission.getKey(), submission.toString()).apply();
    }

    public static void sendPending(final Activity activity, final PluginSubmission.Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<PluginSubmission> submissions = new ArrayList<>();
            SharedPreferences.Editor kept = prefs(activity).edit();
            for (Map.Entry<String, ?> entry : prefs(activity).getAll().entrySet()) {
                PluginSubmission submission = PluginSubmission.parse(String.valueOf(entry.getValue()));
                if (submission == null) {
                    kept.remove(entry.getKey());
                    continue;
                }
                submission.refreshStatus();
                submissions.add(submission);
                if (submission.canRetry()) {
                    kept.putString(submission.getKey(), submission.toString());
                } else {
                    kept.remove(entry.getKey());
                }
            }
            kept.commit();
            main.post(() -> PluginSubmission.showFirst(activity, submissions, callback));
        }, "SubmitPluginData").start();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
