/*
 * Merges and loads org.json trees without keeping any state. deepMerge combines two objects
 * recursively, with the second object's values winning on conflicts and arrays joined by the
 * private value-based merge; an index-based array merge is also defined. loadResource and
 * loadLocalFile read a raw Android resource or a file into a JSONObject and return null when
 * reading or parsing fails.
 */
package com.renlevex.visiomoveessential.internal.utils

import android.content.Context

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.channels.FileChannel
import java.nio.charset.Charset

object VMEJsonUtils {
    private const val TAG = "VisioMoveEssential"

    /**
     * Starts from a re-parsed copy of pArray1 and appends each pArray2 element that equals no
     * pArray1 element. Only pArray1 is searched, so repeats inside pArray2 are kept: [1,2] with
     * [2,3,3] gives [1,2,3,3].
     */
    private fun merge(pArray1: JSONArray, pArray2: JSONArray): JSONArray {
        var mergedArray = JSONArray(pArray1.toString())

        for (index in 0 until pArray2.length()) {
            val firstArrayContainsObject = (0 until pArray1.length()).any {
                pArray1[it] == pArray2[index]
            }
            if (!firstArrayContainsObject) {
                mergedArray.put(pArray2[index])
            }
        }
        return mergedArray
    }

    /**
     * Works on a copy of pObj1. For each pObj2 key it recurses when both values are objects,
     * unions them through merge when both are arrays, and otherwise stores pObj2's value. Example:
     * {"a":{"x":1},"b":[1]} with {"a":{"y":2},"b":[1,2],"c":3} gives
     * {"a":{"x":1,"y":2},"b":[1,2],"c":3}.
     */
    fun deepMerge(pObj1: JSONObject, pObj2: JSONObject): JSONObject {
        var mergedObject = JSONObject(pObj1.toString())
        pObj2.keys().forEach { key ->
            when {
                pObj1.opt(key) is JSONObject && pObj2[key] is JSONObject ->
                    mergedObject.put(key, deepMerge(pObj1.opt(key) as JSONObject, pObj2[key] as JSONObject))
                pObj1.opt(key) is JSONArray && pObj2[key] is JSONArray ->
                    mergedObject.put(key, merge(pObj1.opt(key) as JSONArray, pObj2[key] as JSONArray))
                else -> mergedObject.put(key, pObj2[key])
            }
        }
        return mergedObject
    }

    /**
     * Merges position by position, and pArray2's element replaces pArray1's unless both are
     * objects or both are arrays. An index equal to the copy's length appends, so [1,{"a":1}] with
     * [5,{"b":2},7] gives [5,{"a":1,"b":2},7].
     */
    private fun deepMerge(pArray1: JSONArray, pArray2: JSONArray): JSONArray {
        var mergedArray = JSONArray(pArray1.toString())
        for (index in 0 until pArray2.length()) {
            when {
                index >= pArray1.length() -> mergedArray.put(index, pArray2[index])
                pArray1[index] is JSONObject && pArray2[index] is JSONObject ->
                    mergedArray.put(index, deepMerge(pArray1[index] as JSONObject, pArray2[index] as JSONObject))
                pArray1[index] is JSONArray && pArray2[index] is JSONArray ->
                    mergedArray.put(index, deepMerge(pArray1[index] as JSONArray, pArray2[index] as JSONArray))
                else -> mergedArray.put(index, pArray2[index])
            }
        }
        return mergedArray
    }

    /**
     * Yields null only through the caught IOException and JSONException.
     */
    fun loadResource(pContext: Context, pResId: Int): JSONObject? {
        var ret: JSONObject? = null

        try {
            val builder = StringBuilder()
            val inputStream = pContext.resources.openRawResource(pResId)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

            // readLines drops the line terminators, so the lines are joined with nothing between
            // them before parsing.
            bufferedReader.readLines().forEach {
                builder.append(it)
            }

            bufferedReader.close()
            ret = JSONObject(builder.toString())
        } catch (ignored: JSONException) {
        } catch (ignored: IOException) {
        }

        return ret
    }

    fun loadLocalFile(pFilePath: String): JSONObject? {
        var ret: JSONObject? = null
        try {
            val nioFile = File(pFilePath)
            // A missing or unreadable file throws an IOException here, which ends in a null
            // result.
            val stream = FileInputStream(nioFile)
            val string : String = stream.use { stream ->
                val fc = stream.channel
                // Maps the whole file read-only and decodes it with the platform default charset
                // rather than a fixed one.
                val bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())
                Charset.defaultCharset().decode(bb).toString()
            }
            // Removes every platform line separator, including any inside JSON string values,
            // before parsing.
            val strippedString =  string?.replace(System.getProperty("line.separator").toRegex(), "")
            ret = JSONObject(strippedString)

        } catch (ignored: JSONException) {
        } catch (ignored: IOException) {
        }

        return ret
    }
}
