/*
 * Tracks one plugin data submission through its retries and tells the user how it went. The public
 * constructor builds the submission URL and expiry from a config. parse and toString turn a stored
 * submission into JSON and back. refreshStatus posts the data with Volley while the status is
 * Retry and maps the server's answer to a new status. canRetry, isFailed and isExpired read that
 * state, and showFirst and showAlert pick the alert from the config that fits it.
 */
package plugin.submit;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvaza.mallcomm.Helpers.CentreHelper;
import com.fenvaza.mallcomm.Helpers.JsonUtils;
import com.fenvaza.mallcomm.Helpers.LogHelper;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.R;

import network.VolleySingleton;

import api.ApiResult;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin data submission that is waiting to be sent. It holds the POST target, the expiry time,
 * the current status and the alert texts read from its config. toString writes the JSON that
 * parse reads back.
 */
public class PluginSubmission {

    private static final String LogTag = "SubmitPluginData";

    /**
     * Epoch milliseconds after which the submission counts as expired, taken from the config's
     * send_until.
     */
    private long expiryTime = 0;
    private int categoryId = 0;
    private String id = "";
    private String submissionUrl = "";
    /**
     * Starts as Retry, so a newly built submission is sent on the first refreshStatus.
     */
    private Status status = Status.Retry;
    private JSONObject config;

    private PluginSubmission() {}

    /**
     * Returns false for a null or empty list, and a single submission's alert is tried directly.
     * For several submissions, the first failed one whose alert can be shown wins; next comes the
     * first one not yet successful, and last the first in the list. True means a dialog was shown.
     */
    public static boolean showFirst(Context context, List<PluginSubmission> submissions, Callback callback) {
        if (submissions != null) {
            if (submissions.size() == 1) {
                return submissions.get(0).showAlert(context, callback);
            } else if (submissions.size() > 1) {
                for( PluginSubmission submission : submissions) {
                    if (submission.isFailed() && submission.showAlert(context, callback)) {
                        return true;
                    }
                }
                for( PluginSubmission submission : submissions) {
                    if( !submission.isSuccess() && submission.showAlert(context, callback)) {
                        return true;
                    }
                }
                return submissions.get(0).showAlert(context, callback);
            }
        }
        return false;
    }

    public static PluginSubmission parse(String str) {
        try {
            JSONObject json = new JSONObject(str);
            PluginSubmission plugin = new PluginSubmission();
            plugin.id = json.getString("id");
            plugin.config = new JSONObject(json.getString("json_config"));
            plugin.expiryTime = json.getLong("expiry_time");
            // Prefers category_id and falls back to categoryid, which is the key toString writes.
            // A result of 0 makes parse return null.
            plugin.categoryId = JsonUtils.optInt(json, "category_id", JsonUtils.optInt(json, "categoryid", 0));
            plugin.submissionUrl = json.getString("submission_url");
            // A status name that matches no constant throws IllegalArgumentException, which this
            // catch does not handle.
            plugin.status = PluginSubmission.Status.valueOf(json.getString("status"));
            if (plugin.categoryId == 0) return null;
            return plugin;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public PluginSubmission(int categoryId, String pluginUrl, String id, String pluginData, String jsonConfig)
        throws MalformedURLException, ParseException, JSONException
    {
        this.categoryId = categoryId;
        this.config = new JSONObject(jsonConfig);
        this.id = id;

        LogHelper.log(LogTag, "plugin_url: " + pluginUrl);
        String endPoint = config.getString("end_point");
        SimpleDateFormat sdf1 = CentreHelper.getUtcDateFormat();
        // send_until is parsed with CentreHelper's UTC date format and kept as epoch milliseconds.
        Date date3 = sdf1.parse(config.getString("send_until"));
        this.expiryTime = date3.getTime();
        URL url2 = new URL(pluginUrl);
        // Only the protocol and host of the plugin URL are kept; port, path and query are dropped.
        String submitBaseUrl = url2.getProtocol() + "://" + url2.getHost();
        LogHelper.log(LogTag, "submit_base_url: " + submitBaseUrl);
        CentreHelper ch = new CentreHelper(MallcommApplication.getAppContext());
        String[] params = {
            "baseURL=" + submitBaseUrl,
            "plugin_data=" + pluginData,
            "categoryid=" + categoryId,
            "webview_version=10"
        };
        // refreshStatus later recovers both the POST target and the payload from this URL.
        this.submissionUrl = ch.buildDefaultApiUrl(endPoint, params);
        LogHelper.log(LogTag, "submission_url: " + submissionUrl);
    }

    public boolean canRetry() {
        // A retry is allowed only while the status is Retry and the expiry time has not passed.
        return status == Status.Retry && !isExpired();
    }

    public boolean isExitOnSubmitted() {
        boolean isExitOnSubmitted = false;
        try {
            // Only an integer 1 turns this on. A missing key, or any exception while reading the
            // value, leaves it false.
            if (this.config.has("exit_on_submitted") && this.config.getInt("exit_on_submitted") == 1) {
                isExitOnSubmitted = true;
            }
        } catch (Exception unused) {
        }
        return isExitOnSubmitted;
    }

    public boolean isSuccess() {
        return status == Status.Success;
    }

    protected boolean isExpired() {
        // The test is strictly after, so at exactly expiryTime the submission is still live.
        return System.currentTimeMillis() > expiryTime;
    }

    public boolean isFailed() {
        // An expired submission that never succeeded also counts as failed, even while its status
        // is still Retry.
        return status == Status.Failure || (status != Status.Success && isExpired());
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PluginSubmission)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        PluginSubmission rhs = (PluginSubmission)object;
        // Equality and hashCode use only categoryId and id, matching getKey, so a status change
        // does not change a submission's identity in sets or maps.
        return new EqualsBuilder()
            .append(this.categoryId, rhs.categoryId)
            .append(this.id, rhs.id)
            .isEquals();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return categoryId + "." + id;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
            append(this.categoryId).
            append(this.id).
            toHashCode();
    }

    public boolean showAlert(Context context, final Callback callback) {
        String title;
        String message;
        try {
            JSONObject item = null;
            // Expiry is checked before status, so an expired submission shows alert_failure even
            // if it succeeded.
            if (isExpired()) {
                item = config.getJSONObject("alert_failure");
            } else {
                switch (status) {
                    case Success: item = config.getJSONObject("alert_success"); break;
                    case Retry: item = config.getJSONObject("alert_retry"); break;
                    case Failure: item = config.getJSONObject("alert_failure"); break;
                }
            }
            title = item.getString("title");
            message = item.getString("message");
        } catch (Exception e) {
            // Any missing alert object, title or message means no dialog and a false result, which
            // lets showFirst try another submission.
            return false;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(MallcommApplication.getAppString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        // The dialog cannot be cancelled, so its OK button is the only way out and the only place
        // the callback runs.
        alertBuilder.setCancelable(false);
        alertBuilder.create().show();
        return true;
    }

    protected Status refreshStatus() {
        // Only a Retry submission is sent; Success and Failure are returned as they are.
        if (status == Status.Retry) {
            try {
                // The URL is split back into its parts. Everything before the first '?' is the
                // POST target, and everything after the first 'data=' is the payload, so a query
                // ending in 'data=xyz' gives 'xyz'.
                final String baseUrl = submissionUrl.substring(0, submissionUrl.indexOf('?'));
                final String data = submissionUrl.substring(submissionUrl.indexOf("data=") + 5);
                RequestFuture future = RequestFuture.newFuture();
                StringRequest request = new StringRequest(Request.Method.POST, baseUrl, future, future) {
                    /**
                     * Sends the plugin data as a form parameter
                     */
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String> params = new HashMap<>();
                        params.put("data", data);

                        return params;
                    }
                };
                future.setRequest(VolleySingleton.getInstance(MallcommApplication.getAppContext()).addToRequestQueue(request));
                ApiResult result = ApiResult.Unknown;
                try {
                    // Blocks the calling thread for up to 10 seconds while it waits for the Volley
                    // response.
                    String response = (String)future.get(10, TimeUnit.SECONDS);
                    JSONObject json = new JSONObject(response);
                    result = ApiResult.parse(json);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {}

                // Interruption, a request error or a timeout leaves result as Unknown, which maps
                // to Retry.
                status = Status.fromResult(result);
            } catch (JSONException e) {
                // A response that is not valid JSON skips the status update, so the submission
                // stays in Retry.
                e.printStackTrace();
            }
        }
        return status;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // Writes the keys that parse reads, with the config nested as a string and the
            // category stored under categoryid.
            json.put("json_config", config.toString());
            json.put("expiry_time", expiryTime);
            json.put("categoryid", categoryId);
            json.put("submission_url", submissionUrl);
            json.put("status", status.toString());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A serialisation error gives an empty string.
            return "";
        }
    }

    protected enum Status {
        Success, Retry, Failure;

        /**
         * Success maps to Success and Unauthorised to Failure; every other result maps to Retry.
         */
        public static Status fromResult(ApiResult result) {
            switch(result) {
                case Success:
                    LogHelper.log(LogTag, "Success");
                    return Success;
                case Unauthorised:
                    LogHelper.log(LogTag, "Unauthorised - can't submit PluginData");
                    return Failure;
                default:
                    LogHelper.log(LogTag, "Unknown - do we have internet?");
                    return Retry;
            }
        }
    }

    /**
     * Called when the user closes an alert with its OK button.
     */
    public interface Callback {
        void onDismissed();
    }
}
