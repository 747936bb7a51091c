package com.renlevex.visiomoveessential.internal.features.sdkusage

import com.renlevex.visiomoveessential.internal.features.sdkusage.models.SdkUsageBody
import com.renlevex.visiomoveessential.internal.features.sdkusage.models.SdkUsageLog
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class SdkUsageWebApi internal constructor(
    private val vgSignatureHeaderBuilder: VgSignatureHeaderBuilder = VgSignatureHeaderBuilder(),
    private val logger: VMELogger = VMEAndroidLogger()
) : SdkUsageApi {

    private val tag = "SdkUsageApi"

    override suspend fun sendLog(log: SdkUsageLog) {
        try {
            val body = SdkUsageBody(listOf(log))

            // The signature encodes the body separately from jsonBody below. Both use default
            // Json, so they match only while body stays unchanged.
            val vgSignatureHeaderValue = vgSignatureHeaderBuilder.build(body)

            val jsonBody = Json.encodeToString(body)

            // The request is performed on a separate thread
            Runnable {
                // sendLog returns once this thread starts. Exceptions thrown here are not covered by the
                // catch below, which only covers encoding and thread start, so they are logged here.
                try {
                val connection = (URL(System.getProperty("vme.usageLogURL", SdkUsageConstant.URL))
                    .openConnection() as HttpURLConnection)
                connection.requestMethod = "POST"
                // The JVM's HttpURLConnection (Robolectric's host) refuses a request body without it.
                connection.doOutput = true
                connection.setRequestProperty(
                    SdkUsageConstant.VG_SIGNATURE_HEADER_KEY,
                    vgSignatureHeaderValue
                )
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept", "application/json")

                try {
                    val outputStream = connection.outputStream
                    BufferedWriter(OutputStreamWriter(outputStream)).use { writer ->
                        writer.write(jsonBody)
                        writer.flush()
                        // HttpURLConnection sends the buffered request only when the response is asked for.
                        connection.responseCode
                    }
                } finally {
                    connection.disconnect()
                }
                } catch (e: Exception) {
                    logger.e(tag, e.message.toString())
                }
            }.run { Thread(this).start() }
        } catch (e: Exception) {
            // A null message is logged as the text "null".
            logger.e(tag, e.message.toString())
        }
    }
}
