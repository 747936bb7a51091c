/*
 * Produces one-way digests of strings. encrypt returns a URL-safe, unpadded Base64 SHA-256 digest,
 * and encryptX returns a lowercase hex SHA-1 digest. Both hash the string's UTF-8 bytes and return
 * an empty string if the algorithm is unavailable.
 */
package com.renlevex.visiomoveessential.internal.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object VMECryptography {
    @JvmStatic
    fun encrypt(pPlainText: String): String = sha256Base64SafeHash(pPlainText)

    @JvmStatic
    fun encryptX(pPlainText: String): String = sha1(pPlainText)

    private fun sha1(plainText: String): String{
        try {
            val digest: MessageDigest = MessageDigest.getInstance("SHA-1")
            val hash: ByteArray = digest.digest(plainText.toByteArray())
            return toHexString(hash)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun sha256Base64SafeHash(plainText: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash: ByteArray = digest.digest(plainText.toByteArray())
            // A 32-byte digest gives 43 characters, with - and _ in place of + and /, and no line
            // breaks.
            return android.util.Base64.encodeToString(hash,
                android.util.Base64.URL_SAFE or
                android.util.Base64.NO_PADDING or
                android.util.Base64.NO_WRAP)
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    /**
     * Each byte becomes two hex digits, so SHA-1's 20 bytes give 40 characters, and a negative
     * byte prints unsigned, so -1 gives ff.
     */
    private fun toHexString(bs: ByteArray): String =
        bs.joinToString("") { b -> "%02x".format(b) }
}
