package com.renlevex.visiomoveessential.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEBundleInterface;
import com.renlevex.visiomoveessential.model.VMEBundleDescriptor;
import com.renlevex.visiomoveessential.model.VMEBundleDescriptorList;
import com.renlevex.visiomoveessential.model.VMEBundleManifest;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMEErrorSignal;
import com.renlevex.visiomoveessential.utils.VMECryptography;
import com.renlevex.visiomoveessential.utils.VMEFiles;
import com.renlevex.visiomoveessential.utils.VMEZip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible to update and cache the 3D Bundle of the map.
 */
@Component
public class VMEBundleUpdater extends VgAfComponent implements VMEBundleInterface {

    /**
     * Cache paths of the maps already loaded, which are loaded again from the cache instead of being updated.
     */
    private static final HashSet<String> smLockedMaps = new HashSet<>();
    /**
     * TAG to be used for logs.
     */
    private static final String TAG = "VisioMoveEssential";

    /**
     * Map related attributes.
     */
    private String mMapHash = null;
    private String mMapPath = null;
    private String mMapServerUrl = null;
    private int mMapSecretCode = 0;
    private Boolean mOnlineAuthorised = true;
    private Boolean mPromptUserToDownloadMap = true;

    /**
     * The attributes below depend on mMapHash and mMapPath.
     * mCacheIdentifier and mCachePath are computed by {@link #setupForBundleUpdateState()}.
     */
    private VMEBundleDescriptor mAssetDescriptor;
    private String mCacheIdentifier;
    private String mCachePath;

    /**
     * Retrieving the Cache File Descriptor
     */
    private VMEBundleDescriptor mCacheDescriptor;

    /**
     * This mOnlineDescriptor depends on the app internet.
     */
    private VMEBundleDescriptor mOnlineDescriptor;

    /**
     * Constructor for instantiating and inisialise VMEBundleUpdater from a state machine
     * @param stateMachine
     * @param component
     * @throws JSONException
     */
    public VMEBundleUpdater(VgAfStateMachine stateMachine, JSONObject component) throws JSONException {
        super(stateMachine, component);
    }

    /**
     * Unzips the asset bundle (or uses the given file path) and caches the
     * content if well formed.
     */
    private void cacheAssets() {
        try {
            URI path = new URI(getMapPath());
            if (path.getScheme().equals("asset")) {
                try {
                    String zipFileName = path.getAuthority() + path.getPath();
                    VMEZip.safeUnzip(new ZipInputStream(mStateMachine.getContext().getAssets().open(zipFileName)), mCachePath);
                    VMEBundleManifest manifest = VMEBundleManifest.createFromBundlePath(mCachePath, getMapSecretCode());
                    // loadCache reads the manifest back from shared preferences under
                    // mCacheIdentifier, so it runs only after the save succeeded.
                    if (manifest.saveToSharePreferences(mStateMachine.getContext(), mCacheIdentifier)) {
                        loadCache();
                    }
                } catch (IOException e) {
                    mStateMachine.sendBroadcast(new VMEErrorSignal("Exception occurred while preparing the map bundle asset.\n"));
                }
            } else if (path.getScheme().equals("file")) {
                // A "file" URI points at an already unzipped bundle. mCachePath is redirected
                // there, so nothing is copied and later lookups use that directory.
                mCachePath = path.getAuthority() + path.getPath();
                VMEBundleManifest manifest = VMEBundleManifest.createFromBundlePath(mCachePath, getMapSecretCode());
                if (manifest.saveToSharePreferences(mStateMachine.getContext(), mCacheIdentifier)) {
                    loadCache();
                }
            }
        } catch (Exception error) {
            // Badly formed paths or bundles are reported as an error.
            mStateMachine.sendBroadcast(new VMEErrorSignal("Exception occurred while preparing the map bundle.\n" + error.getLocalizedMessage()));
        }
    }

    /**
     * Starts a thread which will download a map bundle file which match the
     * online descriptor file. It will unzip the given file and cached the unzipped content
     * if well formed.
     */
    private void cacheOnline() {
        // Runs on its own thread because it does network and disk I/O. Its results and errors
        // leave only through broadcasts.
        final VgAfStateMachine stateMachine = mStateMachine;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The hash is appended directly to the server URL, so the URL must end with a
                    // separator, e.g. "srv/" + "h1" + "/" + "m.zip" gives "srv/h1/m.zip".
                    String bundleUrl = getMapServerUrl() + getMapHash() + File.separator + mOnlineDescriptor.mZipFile;
                    HttpURLConnection connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(bundleUrl).openConnection());
                    connection.setConnectTimeout(kConnectionTimeoutMillis);
                    connection.connect();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try {
                            VMEZip.safeUnzip(new ZipInputStream(new BufferedInputStream(connection.getInputStream())), mCachePath);
                            // The downloaded bundle is read with the online descriptor's secret
                            // code, not mMapSecretCode.
                            VMEBundleManifest manifest = VMEBundleManifest.createFromBundlePath(mCachePath, mOnlineDescriptor.mSecretCode);
                            if (manifest.saveToSharePreferences(stateMachine.getContext(), mCacheIdentifier)) {
                                loadCache();
                            }
                        } catch (IOException e) {
                            stateMachine.sendBroadcast(new VMEErrorSignal("Download path is valid, but doesn't contain a valid map bundle"));
                        }
                    } else {
                        String errorMessage = "Could not download bundle.\nGot response code: " + String.valueOf(connection.getResponseCode());
                        stateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                    }
                } catch (Exception error) {
                    String errorMessage = "Exception occurred while updating the map bundle.\n" + error.getLocalizedMessage();
                    stateMachine.sendBroadcast(new VMEErrorSignal(errorMessage));
                }
            }
        }).start();
    }

    /**
     * This method initialize and return mAssetDescriptor from the descriptor file.
     *
     * @return mAssetDescriptor
     */
    private VMEBundleDescriptor getAssetDescriptor() {
        URI path;
        try {
            path = new URI(getMapPath());
        } catch (Exception error) {
            return null;
        }

        // Stays empty when the scheme is null or reading fails. The JSONObject constructor then
        // throws on "" and the method returns null.
        String descriptorJSONString = "";
        if (path.getScheme() != null) {
            if (path.getScheme().equals("asset")) {
                try {
                    String zipFileName = path.getAuthority() + path.getPath();
                    AssetManager assetManager = this.mStateMachine.getContext().getAssets();
                    ZipInputStream descriptorInputStream = new ZipInputStream(assetManager.open(zipFileName));
                    descriptorJSONString = VMEFiles.readFileFromStream(kDescriptorFilename, descriptorInputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (path.getScheme().equals("file")) {
                // The descriptor name is appended directly, so a "file" map path must end with a
                // separator.
                String descriptorFilePath = path.getAuthority() + path.getPath() + kDescriptorFilename;
                descriptorJSONString = VMEFiles.readFile(descriptorFilePath);

            }
        }
        try {
            JSONObject json = new JSONObject(descriptorJSONString);
            VMEBundleDescriptorList descriptorsList = new VMEBundleDescriptorList(json);
            return descriptorsList.getFirstValidDescriptor();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This methods initialise and return mCacheDescriptor from the descriptor file in the cache directory.
     *
     * @return mCacheDescriptor
     */
    private VMEBundleDescriptor getCacheDescriptor() {
        if (mCachePath == null) {
            return null;
        }
        // Returns null when there is no cache path, no descriptor file, or the JSON does not
        // parse.
        File cacheDescriptorFile = VMEFiles.findFile(new File(mCachePath), kDescriptorFilename);
        if (cacheDescriptorFile != null && cacheDescriptorFile.exists()) {
            String descriptorJSONString = VMEFiles.readFile(cacheDescriptorFile.getPath());

            try {
                JSONObject json = new JSONObject(descriptorJSONString);
                VMEBundleDescriptorList descriptorsList = new VMEBundleDescriptorList(json);
                return descriptorsList.getFirstValidDescriptor();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * This method retrieves mOnlineDescriptor from the server based on the map hash.
     *
     * @return mOnlineDescriptor
     */

    private VMEBundleDescriptor getOnlineDescriptor() {
        // Every failure, including having no network, yields null, so an unreachable server only
        // drops the online candidate.
        try {

            // No online descriptor without a map hash and a server url.
            if (getMapHash() == null || getMapServerUrl() == null) {
                return null;
            }

            String descriptorUrl = getMapServerUrl() + getMapHash() + File.separator + kDescriptorFilename;
            HttpURLConnection connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(descriptorUrl).openConnection());
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            BufferedReader bReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = bReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            bReader.close();

            JSONObject json = new JSONObject(stringBuilder.toString());
            VMEBundleDescriptorList descriptorsList = new VMEBundleDescriptorList(json);
            return descriptorsList.getFirstValidDescriptor();
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Methods which returns a list of valid bundle descriptor which can be used to load a map.
     *
     * @return List of valid bundle descriptor.
     */
    private List<VMEBundleDescriptor> getValidBundleDescriptorsInOrderOfPreference() {
        // The order matters only on equal timestamps: getLatestBundleDescriptor keeps the first
        // maximum, so cache wins over asset, and asset over online.
        List<VMEBundleDescriptor> candidateBundles = new ArrayList<>();

        /**
         * First the cached bundle, then the asset bundle.
         */
        if (mCacheDescriptor != null) {
            candidateBundles.add(mCacheDescriptor);
        }

        if (mAssetDescriptor != null) {
            candidateBundles.add(mAssetDescriptor);
        }

        /**
         * The last candidate may be an online descriptor, if the online download is authorised.
         */
        if (mOnlineDescriptor != null && mOnlineAuthorised) {
            candidateBundles.add(mOnlineDescriptor);
        }

        return candidateBundles;
    }

    /**
     * This method loads the map from the source of the given descriptor.
     *
     * @param bundleDescriptor VMEBundleDescriptor of a map.
     * @return boolean
     * true if the descriptor is the asset, cache or online descriptor.
     * false otherwise.
     */
    private boolean handleBundleDescriptor(VMEBundleDescriptor bundleDescriptor) {
        // Comparison is by reference against the three fields. The placeholder returned by
        // getLatestBundleDescriptor matches none of them and gives false.
        if (bundleDescriptor == mAssetDescriptor) {
            cacheAssets();
        } else if (bundleDescriptor == mCacheDescriptor) {
            loadCache();
        } else if (bundleDescriptor == mOnlineDescriptor) {
            if (mPromptUserToDownloadMap) {
                promptCacheOnlineFromMainThread();
            } else {
                cacheOnline();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * This method load cache.
     */
    private void loadCache() {
        // Also called from the download thread. Adding mCachePath to smLockedMaps makes later
        // updates for the same path load this cache directly.
        VMEBundleManifest manifest = VMEBundleManifest.retrieveSharePreferences(mStateMachine.getContext(), mCacheIdentifier);
        mCacheDescriptor = getCacheDescriptor();
        mStateMachine.sendBroadcast(new VMEBundleReadySignal(manifest, mCacheDescriptor));
        synchronized (smLockedMaps) {
            smLockedMaps.add(mCachePath);
        }
    }

    private void promptCacheOnline() {
        String updateMessage = mStateMachine.getContext().getString(R.string.BundleUpdater_UpdateConfirm);
        // Asks to "download" when no local bundle exists and to "update" otherwise.
        String question = mAssetDescriptor == null && mCacheDescriptor == null
                ? mStateMachine.getContext().getString(R.string.BundleUpdater_DownloadConfirm) : updateMessage;
        AlertDialog.Builder prompt = new AlertDialog.Builder(mStateMachine.getContext());
        // Not cancelable, so the user must pick one of the buttons.
        prompt.setCancelable(false);
        prompt.setTitle(mStateMachine.getContext().getString(R.string.BundleUpdater_DownloadMap));
        prompt.setMessage(question);
        prompt.setPositiveButton(mStateMachine.getContext().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                cacheOnline();
            }
        });

        prompt.setNegativeButton(mStateMachine.getContext().getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Declining removes the online candidate and re-runs the selection, which falls
                // back to cache or asset, or reports an error.
                mOnlineAuthorised = false;
                updateBundle();
            }
        });

        prompt.create().show();
    }

    /**
     * This method shows the download prompt from the Main or UI Thread.
     */
    private void promptCacheOnlineFromMainThread() {
        /** UIThread
         * This prompt has to be shown from the main UI thread.
         */
        Handler conditionnalUpdateUIThread = new Handler(Looper.getMainLooper());
        conditionnalUpdateUIThread.post(new Runnable() {
            @Override
            public void run() {
                promptCacheOnline();
            }
        });
    }

    /**
     * This method is called when bundle is entered in UPDATE_BUNDLE State. It initialize resources
     * required for updating bundle.
     */
    private void setupForBundleUpdateState() {
        // Reset on every entry so that a refusal from an earlier run does not carry over.
        mOnlineAuthorised = true;
        String mapId = null;
        // The hash takes precedence over the path as the cache key. When neither is set, the cache
        // identifier and cache path are null.
        if (getMapHash() != null && !getMapHash().isEmpty()) {
            mapId = getMapHash();
        } else if ((getMapPath() != null) && !getMapPath().isEmpty()) {
            mapId = getMapPath();
        }
        if (mapId == null) {
            mCacheIdentifier = null;
            mCachePath = null;
        } else {
            mCacheIdentifier = VMECryptography.encrypt(mapId);
            // The cache path always ends with a separator, because VMEZip and findFile work inside
            // it as a directory.
            mCachePath = VMEFiles.persistentDirectory(mStateMachine.getContext()) + File.separator + mCacheIdentifier + File.separator;
        }

    }

    /**
     * This method handles the bundle update.
     * Loads the cached map if it is already in use, otherwise handles the most recent
     * of the valid bundle descriptors, or reports an error when none is available.
     */
    private void updateBundle() {
        // smLockedMaps is static and shared by all instances, so checking and choosing happen
        // under its lock.
        synchronized (smLockedMaps) {
            // Load cache if it has already been used.
            if (smLockedMaps.contains(mCachePath)) {
                loadCache();
                return;
            }

            // Retrieve all the candidates.
            List<VMEBundleDescriptor> candidateDescriptors = getValidBundleDescriptorsInOrderOfPreference();
            if (candidateDescriptors.size() > 0) {
                // May return the placeholder descriptor, which makes handleBundleDescriptor fail
                // and report that no map is available.
                VMEBundleDescriptor bestCandidate = getLatestBundleDescriptor(candidateDescriptors);
                boolean success = handleBundleDescriptor(bestCandidate);
                if (success) {
                    return;
                } else {
                    String mapNotAvailable = mStateMachine.getContext().getString(R.string.BundleUpdater_NoMapAvailable);
                    mStateMachine.sendBroadcast(new VMEErrorSignal(mapNotAvailable));
                }
            } else {
                String mapNotAvailable = mStateMachine.getContext().getString(R.string.BundleUpdater_NoHashNoAsset);
                mStateMachine.sendBroadcast(new VMEErrorSignal(mapNotAvailable));
            }
        }
    }

    //////////////////////////////////////////////////
    //              Entry Actions                   //
    //////////////////////////////////////////////////

    /**
     * Vg Receiver created for listening particular VgStateSignal.
     */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class VgStateReceiver extends VgAfSignalHandler<VgAfStateSignal> {
        @Override
        public void handleSignal(VgAfStateSignal signal) {
            VMEState vmeState = (VMEState) signal.mNewState;
            if(VMEState.UPDATE_BUNDLE == vmeState) {
                setupForBundleUpdateState();
                // The descriptors are fetched off the signal thread because getOnlineDescriptor
                // does network I/O. All three are set before updateBundle reads them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mOnlineDescriptor = getOnlineDescriptor();
                        mCacheDescriptor = getCacheDescriptor();
                        mAssetDescriptor = getAssetDescriptor();
                        updateBundle();
                    }
                }).start();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // Release the lock on this map.
        synchronized (smLockedMaps) {
            smLockedMaps.remove(mCachePath);
        }
        mStateMachine = null;
    }

    /**
     * This method returns the descriptor with the most recent timestamp.
     *
     * @param descriptors List of VMEBundleDescriptor
     * @return latestDescriptor
     */
    public VMEBundleDescriptor getLatestBundleDescriptor(List<VMEBundleDescriptor> descriptors) {
        // Placeholder used as the starting point. A candidate must have a strictly greater
        // timestamp to replace it, so ties keep the earlier list entry.
        VMEBundleDescriptor latestDescriptor = new VMEBundleDescriptor(null);
        for (VMEBundleDescriptor descriptor : descriptors) {
            if (descriptor.mTimestamp > latestDescriptor.mTimestamp) {
                latestDescriptor = descriptor;
            }
        }

        return latestDescriptor;
    }

    //////////////////////////////////////////////////////////////
    /*                Getter & Setter for Map                 */
    //////////////////////////////////////////////////////////////

    @Override
    public String getMapHash() {
        return mMapHash;
    }

    @Override
    public String getMapPath() {
        return mMapPath;
    }

    @Override
    public int getMapSecretCode() {
        return mMapSecretCode;
    }

    @Override
    public String getMapServerUrl() {
        return mMapServerUrl;
    }

    @Override
    public boolean getPromptUserToDownloadMap() {
        return mPromptUserToDownloadMap;
    }

    @Override
    public void setMapHash(String mapHash) {
        mMapHash = mapHash;
    }

    @Override
    public void setMapPath(String mapPath) {
        mMapPath = mapPath;
    }

    @Override
    public void setMapSecretCode(int mapSecretCode) {
        mMapSecretCode = mapSecretCode;
    }

    @Override
    public void setMapServerUrl(String mapServerUrl) {
        // A null URL falls back to a built-in default server. mMapServerUrl is therefore null only
        // if this setter was never called.
        mMapServerUrl = mapServerUrl == null ? "https://mapserver.renlevex.com/" : mapServerUrl;
    }

    @Override
    public void setPromptUserToDownloadMap(boolean promptUserToDownloadMap) {
        mPromptUserToDownloadMap = promptUserToDownloadMap;
    }

    //////////////////////////////////////////////////////////////
    /*                Constants & local modifiers               */
    //////////////////////////////////////////////////////////////

    int kConnectionTimeoutMillis = 5000;
    String kDescriptorFilename = "descriptor.json";
}
