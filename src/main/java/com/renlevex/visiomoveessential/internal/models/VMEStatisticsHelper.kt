package com.renlevex.visiomoveessential.internal.models

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.renlevex.visiomoveessential.internal.utils.VMECryptography
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Helper used to handle local and remote statistics.  */
internal class VMEStatisticsHelper protected constructor(context: Context) :
    SQLiteOpenHelper(context, kDatabaseName, null, kDatabaseVersion) {
    /**
     * Opened once in init and reused by every query; it is null only until openDB runs.
     */
    private var mDB: SQLiteDatabase? = null

    // Handler that waits mSendDelayMillis before trying to send the logs to the server.
    // This is used to merge logs together, so that logs created one after the other
    // are sent in only one request.
    // NOTE: It's best to put this value lower than kLongDelayMillis, to avoid having a
    //       sending already in progress and create collision.
    private var mSendStatsHandler: Handler? = null
    /**
     * Runs on the main looper and clears mSendStatsHandler when done, so the next log can schedule
     * a new send.
     */
    private var mSendStatsRunnable // Executed each time mSendStatsHandler reach expiration time
            : Runnable?

    var mSendDelayMillis =
        kShortDelayMillis // Current delay to wait before trying to send logs (to merge logs)
        // The URL to POST the logs
    var mServerURL: String?

    init {
        // The database is opened before the runnable exists. On first open the writable call
        // triggers onCreate.
        this.openDB()

        // We remove all previous cookies and will start a fresh session
        CookieHandler.setDefault(CookieManager())

        // Create the runnable used to send data and merge posts
        mSendStatsRunnable = Runnable {
            // Data to send
            val data = StringBuilder()
            val rowIDs = StringBuilder()
            if (readAndEncodeData(data, rowIDs)) {
                val dataStr = data.toString()
                val rowIDsStr = rowIDs.toString()
                // At this point all logs are included, so we can send it...
                transferData(dataStr, rowIDsStr)
            }
            // Resetting this lets scheduleSendData post again. The send callback reaches the main
            // thread only after this runnable ends, so a retry after a failure is not blocked.
            mSendStatsHandler = null
        }

        this.mSendDelayMillis = kShortDelayMillis
        this.mServerURL = kServerUrl
    }

    private fun closeDB() {
        mDB!!.close()
    }

    // Delete log that are old enough to be definitively lost
    private fun deleteOldData() {
        try {
            // tm holds seconds, so the limit is converted to seconds: 604,800,000 ms back from now
            // is 604,800 s earlier.
            val tmLimit = (System.currentTimeMillis() - kOldLogMillis) / 1000
            val whereClause = "tm < '$tmLimit'"
            @Suppress("unused")
            val rowNumber = mDB!!.delete(
                kStatTable,  // the table
                whereClause,  // the clause
                null
            )
        } catch (e: SQLException) {
            // do nothing, generate a full log again will not help
        }
    }

    private fun deleteRows(rowIDs: String): Boolean {
        try {
            val rowNumber = mDB!!.delete(
                kStatTable,  // the table
                kColumnId + " IN (" + rowIDs + ")",  // the clause
                null
            ).toLong()
            // delete returns a row count, so this is true even when no row matched.
            if (rowNumber != -1L) {
                return true
            }
        } catch (e: SQLException) {
            // do nothing, generate a full log again will not help
        }
        return false
    }

    // Releases the scheduled sending, the runnable and the database
    private fun dispose() {
        // Important: has to be called to release the last references on this object
        if (mSendStatsHandler != null) {
            // Drops a pending send so it cannot run against the closed database.
            mSendStatsHandler!!.removeCallbacksAndMessages(null)
            mSendStatsHandler = null
        }
        mSendStatsRunnable = null

        this.closeDB()
    }

    private fun openDB() {
        // Open it with write access
        try {
            mDB = this.writableDatabase
        } catch (ee: SQLiteException) {
            // If we was unable to open write access database
            // we fall back on opening it in read only
            // NOTE: From here, we won't insert data into the database
            mDB = this.readableDatabase
        }
    }

    /**
     * Fills data with the form-encoded body and rowIDs with the ids it covers. Returns true only
     * when there is something to send; null builders or an empty table give false.
     */
    private fun readAndEncodeData(data: StringBuilder?, rowIDs: StringBuilder?): Boolean {
        var result = false
        if ((data == null) || (rowIDs == null)) {
            result = false
        } else {
            // Every pending row goes into one request, with no size limit.
            val cursor =
                mDB!!.rawQuery("select * from $kStatTable where 1", null)

            if ((cursor == null) || (cursor.count == 0)) {
                // Nothing to send...
                cursor?.close()
                result = false
            } else {
                // Start by adding array start bracket
                var allData = "["

                cursor.moveToFirst()
                var cnt = 0
                // Starting with "0" keeps the IN list non-empty and lets each id be
                // comma-prefixed, for example rows 3 and 4 give "0,3,4". AUTOINCREMENT ids start
                // at 1, so 0 matches no row.
                var ids = "0"
                try {
                while (!cursor.isAfterLast) {
                    if (cnt > 0) {
                        // Add a comma between log
                        allData += ","
                    }
                    var columnIndex =
                        cursor.getColumnIndex(kColumnData)
                    if (columnIndex >= 0) {
                        // Each data cell is the JSON text written by logData, so joining them with
                        // commas gives a JSON array, for example [{"a":1},{"b":2}].
                        allData += cursor.getString(columnIndex)
                    }
                    columnIndex = cursor.getColumnIndex(kColumnId)
                    if (columnIndex >= 0) {
                        ids += "," + cursor.getString(columnIndex)
                    }
                    cnt++
                    cursor.moveToNext()
                }
                } finally {
                    cursor.close()
                }

                // Add array closing bracket
                allData += "]"

                rowIDs.append(ids)

                // The hash covers the raw array text plus the salt, before URL encoding. Changing
                // allData after this line would make log and hash disagree.
                val allDataEncrypted =
                    VMECryptography.encryptX(allData + kStatsHashSalt)
                try {
                    val timestampSec = System.currentTimeMillis() / 1000
                    // Body shape: log=...&hash=...&compress=false&sdk_timestamp=<seconds>.
                    var dataStr = URLEncoder.encode(
                        kServerKeyLog, "UTF-8"
                    ) + "=" + URLEncoder.encode(allData, "UTF-8")
                    dataStr += "&" + URLEncoder.encode(
                        kServerKeyHash, "UTF-8"
                    ) + "=" + URLEncoder.encode(allDataEncrypted, "UTF-8")
                    dataStr += "&" + URLEncoder.encode(kServerKeyCompress,
                        "UTF-8"
                    ) + "=" + URLEncoder.encode("false", "UTF-8")
                    dataStr += "&" + URLEncoder.encode(kServerKeyTimeStampSec,
                        "UTF-8"
                    ) + "=" + URLEncoder.encode(timestampSec.toString(), "UTF-8")
                    data.append(dataStr)
                    result = true
                } catch (e: UnsupportedEncodingException) {
                    // rowIDs is already filled here, but returning false means nothing is sent or
                    // deleted.
                    result = false
                }
            }
        }
        return result
    }

    // Schedule a send data event
    private fun scheduleSendData() {
        // Only one send is pending at a time. Logs added meanwhile join that request, and the
        // delay is not restarted.
        if (mSendStatsHandler == null) {
            mSendStatsHandler = Handler(Looper.getMainLooper())
            mSendStatsHandler!!.postDelayed(mSendStatsRunnable!!, mSendDelayMillis)
        }
    }

    private fun sendData(data: String, callback: Callback?) {
        // Create a runnable that will be executed into a thread, this allow the HTTP opening and
        // reading to be possible.
        val sendDataRunnable: Runnable = Runnable {
            // Only HTTP 200 counts as success. Any exception, including a bad URL, gives false.
            val success = try {
                // Setup connection with URL (the setting vme.statisticsURL, read at each send, comes
                // first: this helper lives as long as the process)
                val url = URL(System.getProperty("vme.statisticsURL") ?: mServerURL)
                val urlConnection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                try {
                urlConnection.requestMethod = "POST"
                // The JVM's HttpURLConnection (Robolectric's host) refuses a request body without it.
                urlConnection.doOutput = true

                val out = urlConnection.outputStream

                // Setup writer
                val bufferedWriter = BufferedWriter(OutputStreamWriter(out))

                // Writes the data to the URL
                bufferedWriter.write(data)

                // Flush the buffer
                bufferedWriter.flush()
                bufferedWriter.close()

                // Read the result
                urlConnection.responseCode == 200
                } finally {
                    urlConnection.disconnect()
                }
            } catch (e: Exception) {
                false
            }
            val finalSuccess = success
            // On UI thread : callback
            Handler(Looper.getMainLooper()).post(Runnable {
                if (callback != null) {
                    callback.callback(finalSuccess)
                }
            })
        }
        // Each send uses a new thread, because Android rejects network I/O on the main thread.
        val sendDataThread = Thread(sendDataRunnable)
        sendDataThread.start()
    }

    private fun transferData(data: String, rowIDsToDelete: String?) {
        this.sendData(data, object : Callback {
            override fun callback(success: Boolean) {
                if (success) {
                    // Only the rows that were read are deleted. Rows inserted during the request
                    // stay for the next send.
                    deleteRows(rowIDsToDelete!!)
                    // We go back to short delay, since there is no new data
                    // to send we will not create a send runnable...
                    mSendDelayMillis = kShortDelayMillis
                } else {
                    // Since it was impossible to send the data we go back in long delay
                    mSendDelayMillis = kLongDelayMillis
                    // We schedule a new get data for a later time
                    scheduleSendData()
                    // Check if some logs are way too old to come back
                    // If so, just throw them
                    deleteOldData()
                    // NOTE: We may lose some logs or some data will not be transfered
                    //       but that's fine since it will not change the stats so much.
                }
            }
        })
    }

    fun logData(pData: JSONObject) {
        val values = ContentValues()
        values.put(kColumnData, pData.toString())
        // Stored in seconds to match the tm comparison in deleteOldData.
        val timestampSec = System.currentTimeMillis() / 1000
        values.put(kColumnTimeStamp, timestampSec)


        try {
            val newRowId = mDB!!.insertOrThrow(
                kStatTable,  // the table
                null,
                values
            ).toLong()
            // A send is scheduled only when the insert succeeded.
            if (newRowId != -1L) {
                this.scheduleSendData()
            }
        } catch (e: SQLException) {
            // do nothing, it's only stats anyway....
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(kStatTableCreate)
    }

    /**
     * Upgrading drops the table, so unsent logs are lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.w(
            TAG, "Version update from " + oldVersion +
                    " to " + newVersion + ", old data will be deleted "
        )
        db.execSQL("DROP TABLE IF EXISTS " + kStatTable)
        onCreate(db)
    }

    fun interface Callback {
        fun callback(success: Boolean)
    }

    companion object {
        private const val TAG = "VisioMoveEssential"

        // region Constants
        // The log columns
        private const val kColumnId = "id"
        private const val kColumnData = "data"
        private const val kColumnTimeStamp = "tm"

        /**
         * 1000*60*60*24*7 = 604,800,000 ms.
         */
        private const val kOldLogMillis =
            1000 * 60 * 60 * 24 * 7.toLong() // The delay after which a log was waiting to be sent is lost ~ a week

        private const val kDatabaseName = "statData.db"
        private const val kDatabaseVersion = 1
        private const val kStatTable = "stats"
        private const val kStatTableCreate =
            ("CREATE TABLE "
                    + kStatTable) +
                    " (" + kColumnId + " INTEGER PRIMARY KEY AUTOINCREMENT, " + kColumnData + " TEXT, " +
                    kColumnTimeStamp + " INTEGER);"

        // Singleton management
        @SuppressLint("StaticFieldLeak")
        private var mInstance: VMEStatisticsHelper? = null

        /**
         * The first context is kept for the life of the process; contexts passed later are
         * ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): VMEStatisticsHelper? {
            if (mInstance == null) {
                mInstance = VMEStatisticsHelper(context)
            }
            return mInstance
        }

        // Networking
        private const val kShortDelayMillis =
            60 * 1000.toLong() // The delay after which the app will send logs if no more were created

        /**
         * 900,000 ms.
         */
        private const val kLongDelayMillis =
            15 * 60 * 1000.toLong() // The delay used before retrying to send behind if the last failed

        // Data validation
        private const val kStatsHashSalt = "STATS_HASH_SALT_PLACEHOLDER"

        // The server url
        private const val kServerUrl =
            "https://stats-server.example/stats/SDKStatLogger.php"

        // Server key names
        private const val kServerKeyLog = "log"
        private const val kServerKeyHash = "hash"
        private const val kServerKeyCompress = "compress"
        private const val kServerKeyTimeStampSec = "sdk_timestamp"
    }
}
