package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.internal.models.VMEVersion
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.utils.VMEVersionUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Utility class to handle map descriptor metadata.
 */
class VMEMapDescriptor
/**
 * Default constructor
 *
 * @param data JSON data from the descriptor file
 * @param versionInfo Version info used from the VisioMove SDK. It can be empty
 */
internal constructor(
    /**
     * Original JSON data set
     */
    val data: String, versionInfo: String, private val logger: VMELogger = VMEAndroidLogger()
) {

    /**
     * Version information of the VisioMove SDK in use
     */
    private var mVersionsInfo: JSONObject = JSONObject()

    /**
     * Identifier of the data package (its name without separators)
     */
    var id: String = ""

    /**
     * Name of the data package
     */
    lateinit var name: String

    /**
     * Timestamp of the data package, -1 if missing
     */
    var timestamp: Long = -1

    /**
     * Optional secret code, 0 if missing
     */
    var secretCode: Int = 0

    /**
     * Optional expiration date of the data (yyyy/MM/dd)
     */
    lateinit var expiryDate: String

    /**
     * SDK type packaged with this data
     */
    lateinit var sdkType: String

    /**
     * SDK version packaged with this data
     */
    lateinit var sdkVersion: String

    /**
     * Minimum SDK version required by the data
     */
    lateinit var sdkMinVersion: String

    /**
     * Hash of the custom data
     */
    lateinit var mCustomDataHash: String

    /**
     * zip file name
     */
    lateinit var zipFile: String

    /**
     * target platform
     */
    lateinit var target: String

    // Data layout read from "data_layout". For move bundles it selects which version the checks
    // compare against.
    lateinit var layout: String

    /**
     * Default constructor
     *
     * @param data JSON data from the descriptor file
     * @param versionInfo Version info used from the VisioMove SDK. It can be empty
     *
     */
    constructor(data: String, versionInfo: String) : this(
        data, versionInfo, VMEAndroidLogger()
    )

    init {
        try {
            if (versionInfo.isNotEmpty()) {
                // versionInfo is parsed before data, so a malformed versionInfo throws here and
                // leaves every text field empty, even when data itself is well formed.
                mVersionsInfo = JSONObject(versionInfo)
            }
            val json = JSONObject(data)
            name = json.optString(nameKey, "")
            // The id is the name with every "/" removed, e.g. "site/floor" gives "sitefloor".
            id = name.replace(nameSeparatorKey, "")
            sdkType = json.optString(sdkTypeKey, "")
            sdkVersion = json.optString(sdkVersionKey, "")
            sdkMinVersion =
                json.optString(sdkMinVersionKey, "")
            // timestamp is -1 and secretCode is 0 when their keys are missing.
            timestamp = json.optLong(timestampKey, -1)
            expiryDate = json.optString(expiryDateKey, "")
            secretCode = json.optInt(secretCodeKey, 0)
            zipFile = json.optString(zipFileKey, "")
            target = json.optString(targetKey, "")
            layout = json.optString(dataLayoutKey, "")
            mCustomDataHash = json.optString(customDataHashKey, "")
        } catch (e: JSONException) {
            // Malformed JSON: text fields fall back to empty values
            name = ""
            sdkType = ""
            sdkVersion = ""
            sdkMinVersion = ""
            expiryDate = ""
            zipFile = ""
            target = ""
            layout = ""
            mCustomDataHash = ""
        }
    }

    /**
     * Method to check whether the data expiration date is still valid
     *
     * @return true if data is still valid
     */
    private fun bundleExpiryDataValid(): Boolean {
        // No expiry date --> always ok
        if (expiryDate.isEmpty()) {
            return true
        }

        // Check now and expiry
        val now = Date()
        val expiry: Date
        // The parser turns "yyyy/MM/dd" into midnight at the start of that day in the default time
        // zone. The data therefore counts as expired from that moment, not at the end of the day.
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        try {
            expiry = sdf.parse(expiryDate)
        } catch (e: ParseException) {
            logger.i(TAG, "Expiry date was poorly formatted")
            // An unparsable expiry date makes the data invalid rather than treating it as having
            // no expiry.
            return false
        } catch (e: Exception) {
            logger.i(TAG, "Unknown exception when parsing expiry date : $expiryDate")
            return false
        }

        // An expiry equal to now is not before now, so it still passes.
        if (expiry.before(now)) {
            logger.i(
                TAG,
                "Map name $name has expired.  Expiry_date: $expiry now: $now"
            )
            return false
        }

        return true
    }

    /**
     * Method to check whether the data SDK dependencies are still supported
     *
     * @return true if data is still valid
     */
    private fun bundleMinVersionSupported(): Boolean {
        val mapMinSDKVersion =
            VMEVersion.fromString(sdkMinVersion)
        // The reference version depends on sdkType and, for move data, on layout. "unified" data
        // is compared with VMEVersion(1).
        if ("unified" == sdkType) {
            val sdkVersion =
                VMEVersion(1)
            if (sdkMinVersion.isNotEmpty() && mapMinSDKVersion > sdkVersion) {
                logger.i(
                    TAG,
                    "$name requires a minimum SDK of " + sdkMinVersion
                            + ", which is greater than ours: " + sdkVersion.shortName + ", update SDK"
                )
                return false
            }
        } else if ("move" == sdkType) {
            // org.json optString gives "" when versionInfo has no "dataSDKVersion" key.
            val supportedDataSdkVersion =
                VMEVersion.fromString(mVersionsInfo.optString("dataSDKVersion"))
            // Move data with the unified layout uses VMEVersion(3). Any other layout uses the
            // dataSDKVersion taken from versionInfo.
            if ("unified" == layout) {
                val sdkVersion =
                    VMEVersion(3)
                if (sdkMinVersion.isNotEmpty() && mapMinSDKVersion > sdkVersion) {
                    logger.i(
                        TAG,
                        "$name requires a minimum SDK of " + sdkMinVersion
                                + ", which is greater than ours: " + sdkVersion.shortName + ", update SDK"
                    )
                    return false
                }
            } else if ("move" == layout) {
                if (sdkMinVersion.isNotEmpty() && mapMinSDKVersion > supportedDataSdkVersion) {
                    logger.i(
                        TAG,
                        "$name requires a minimum SDK of " + sdkMinVersion
                                + ", which is greater than ours: " + supportedDataSdkVersion.shortName + ", update SDK"
                    )
                    return false
                }
            } else {
                if (sdkMinVersion.isNotEmpty() && mapMinSDKVersion > supportedDataSdkVersion) {
                    logger.i(
                        TAG,
                        "Map name $name uses requires a minimum SDK of " + sdkMinVersion
                                + ", which is greater than ours: " + supportedDataSdkVersion.shortName + ", update SDK"
                    )
                    return false
                }
            }
        } else {
            // Unknown bundle types are rejected here, as in bundleVersionSupported.
            logger.i(TAG, "Bundle type not supported: $sdkType ")
            return false
        }
        return true
    }

    /**
     * Utility method to check if the bundle type is properly supported by the SDK in use
     * @return true if the bundle type is "move" or "unified"
     */
    private fun bundleSDKTypeSupported(): Boolean {
        // contentEquals is a case-sensitive, exact match, so "Move" is rejected.
        return sdkType.contentEquals("move") || sdkType.contentEquals("unified")

    }

    /**
     * Method to check whether the data SDK version is not sub version to the sdk with which the data
     * descriptor is created
     *
     * @return true if data is still valid
     */
    private fun bundleVersionSupported(): Boolean {
        // org.json optString returns "" when the key is absent, for example when versionInfo was
        // empty.
        val supportedDataSdkVersion = mVersionsInfo.optString("minDataSDKVersion") ?: ""
        var apiVersionOk = true

        // A ".beta" suffix with digits is stripped before comparing, e.g. "3.2.0.beta4" becomes
        // "3.2.0".
        val supportedDataSdkVersionNoBeta: String =
            supportedDataSdkVersion.replace(Regex("\\.beta\\d+"), "")

        // With an empty sdkVersion this block is skipped and apiVersionOk stays true.
        if (sdkVersion.isNotEmpty()) {
            val versionsCompareResult: Long
            if (sdkType.contentEquals("unified")) {
                versionsCompareResult = VMEVersionUtils.compareVersions(sdkVersion, "1.0.0")
                apiVersionOk = if ((1L == versionsCompareResult || 0L == versionsCompareResult)) apiVersionOk else false
            } else if (sdkType.contentEquals("move")) {
                if (layout.contentEquals("unified")) {
                    versionsCompareResult = VMEVersionUtils.compareVersions(sdkVersion, "3.0.0")
                    // Move data with the unified layout is accepted when the compare result is 1
                    // or 0 against "3.0.0".
                    apiVersionOk =
                        if ((1L == versionsCompareResult || 0L == versionsCompareResult)) apiVersionOk else false
                } else {
                    versionsCompareResult =
                        VMEVersionUtils.compareVersions(
                            sdkVersion,
                            supportedDataSdkVersionNoBeta
                        )
                    // Other move layouts are compared against the version from versionInfo, with
                    // its beta suffix removed.
                    apiVersionOk =
                        if ((1L == versionsCompareResult || 0L == versionsCompareResult)) apiVersionOk else false
                }
            }
        }

        // This only logs. The result is returned at the end, after the type checks below.
        if (!apiVersionOk) {
            logger.i(
                TAG,
                "Map name $name targets an SDK of $sdkVersion, which is smaller than the minimum we can handle: $supportedDataSdkVersionNoBeta, update Bundle."
            )
        }

        if (sdkType == "unified") {
            if (sdkVersion.isEmpty() && -1L != VMEVersionUtils.compareVersions(
                    sdkVersion, "1.0.0"
                )
            ) {
                logger.i(
                    TAG,
                    "Map name $name uses requires a minimum SDK of $sdkVersion, which is greater than ours: 1.0.0, update SDK"
                )
                return false
            }
        } else if (sdkType == "move") {
            if (layout == "unified") {
                if (sdkVersion.isEmpty() && -1L != VMEVersionUtils.compareVersions(
                        sdkVersion, "3.0.0"
                    )
                ) {
                    logger.i(
                        TAG,
                        "Map name $name uses requires a minimum SDK of $sdkVersion, which is greater than ours: 3.0.0, update SDK"
                    )
                    return false
                }
            } else if (layout == "move") {
                if (sdkVersion.isEmpty() && -1L != VMEVersionUtils.compareVersions(
                        sdkVersion, supportedDataSdkVersionNoBeta
                    )
                ) {
                    logger.i(
                        TAG,
                        "Map name $name uses requires a minimum SDK of $sdkVersion, which is greater than ours: $supportedDataSdkVersionNoBeta, update SDK"
                    )
                    return false
                }
            } else {
                if (sdkVersion.isEmpty() && -1L != VMEVersionUtils.compareVersions(
                        sdkVersion, supportedDataSdkVersionNoBeta
                    )
                ) {
                    logger.i(
                        TAG,
                        "Map name $name uses requires a minimum SDK of $sdkVersion, which is greater than ours: $supportedDataSdkVersionNoBeta, update SDK"
                    )
                    return false
                }
            }
        } else {
            logger.i(TAG, "Bundle type not supported: $sdkType ")
            return false
        }

        return apiVersionOk
    }

    override fun equals(other: Any?): Boolean {
        return if (other is VMEMapDescriptor) {
            // Equality covers only the parsed fields. Neither data nor versionInfo takes part, so
            // descriptors built from differently formatted JSON can be equal.
            name == other.name
                    && id == other.id
                    && sdkType == other.sdkType
                    && sdkVersion == other.sdkVersion
                    && sdkMinVersion == other.sdkMinVersion
                    && timestamp == other.timestamp
                    && expiryDate == other.expiryDate
                    && secretCode == other.secretCode
                    && zipFile == other.zipFile
                    && target == other.target
                    && layout == other.layout
                    && mCustomDataHash == other.mCustomDataHash
        } else {
            false
        }
    }

    // This hashes the same twelve fields that equals compares, so equal descriptors get equal
    // hashes. A field added to one must be added to the other.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + timestamp.hashCode()
        // secretCode is already an Int, so it is added directly without hashCode().
        result = 31 * result + secretCode
        result = 31 * result + expiryDate.hashCode()
        result = 31 * result + sdkType.hashCode()
        result = 31 * result + sdkVersion.hashCode()
        result = 31 * result + sdkMinVersion.hashCode()
        result = 31 * result + zipFile.hashCode()
        result = 31 * result + target.hashCode()
        result = 31 * result + layout.hashCode()
        result = 31 * result + mCustomDataHash.hashCode()
        return result
    }

    /**
     * Method to check whether the data is still valid
     *
     * @return true if data is still valid
     */
    fun isValid(): Boolean {
        var fg_is_valid = false
        try {
            fg_is_valid =
                bundleExpiryDataValid() && bundleMinVersionSupported() && bundleVersionSupported() && bundleExpiryDataValid()
        } catch (e: Exception) {
            logger.e("map descriptor : is Valid", e.message ?: "No message", e)
        }
        return fg_is_valid
    }


    companion object {
        // Tag for debugging purposes
        private val TAG: String = "VisioMoveEssential"

        /**
         * These strings are the JSON field names read in init. Changing one changes which field is
         * read.
         */
        const val nameSeparatorKey = "/"
        const val nameKey = "name"
        const val sdkTypeKey = "sdk_type"
        const val sdkVersionKey = "sdk_version"
        const val sdkMinVersionKey = "sdk_min_version"
        const val dataSDKVersionKey = "dataSDKVersion"
        const val minDataSDKVersionKey = "minDataSDKVersion"
        const val timestampKey = "timestamp"
        const val expiryDateKey = "expiry_date"
        const val secretCodeKey = "secret_code"
        const val zipFileKey = "zip_file"
        const val targetKey = "target"
        const val dataLayoutKey = "data_layout"
        const val customDataHashKey = "customData_hash"
    }
}
