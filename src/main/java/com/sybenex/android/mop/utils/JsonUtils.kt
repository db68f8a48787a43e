/*
 * Converts between org.json values and Kotlin or Android containers. The ToJson functions pass
 * each element through wrap, which recurses into collections, arrays and maps, keeps primitives
 * and strings, turns other java.* objects into their text and yields null for anything else. toMap
 * and toList go the other way, recursing through nested objects and arrays into plain maps and
 * lists. In the ToJson functions a JSONException on one entry is logged and that entry skipped, so
 * the rest is still returned.
 */
package com.sybenex.android.mop.utils

import android.util.LongSparseArray
import android.util.SparseArray

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    private val TAG: String = JsonUtils::class.java.simpleName

    private fun collectionToJson(collection: Collection<*>?): JSONArray {
        val ret = JSONArray()
        // A null collection gives an empty array.
        collection?.forEach {
            ret.put(wrap(it))
        }
        return ret
    }

    @Suppress("unused")
    @JvmStatic
    fun jsonToMap(json: JSONObject): Map<String, Any?> {
        return try {
            // Any exception from toMap is logged and turned into an empty map, so callers get no
            // throw.
            if (json != JSONObject.NULL) {
                toMap(json)
            } else emptyMap()
        }
        catch (exception: Exception) {
            LogUtils.e(TAG, "Exception: ", exception)
            emptyMap()
        }
    }


    @JvmStatic
    fun longSparseArrayToJson(data: LongSparseArray<*>): JSONObject {
        val ret = JSONObject()
        var idx = 0
        val max = data.size()
        while (idx < max) {
            val key = data.keyAt(idx)
            try {
                // Long keys become their decimal text, e.g. 42L is stored under "42".
                ret.put(key.toString(), wrap(data[key]))
            }
            catch (jsonException: JSONException) {
                LogUtils.e(TAG, "JSONException: ", jsonException)
            }
            idx++
        }

        return ret
    }

    @JvmStatic
    fun mapToJson(map: Map<*, *>?): JSONObject {
        val ret = JSONObject()
        map?.entries?.forEach {
            // Entries with a null key are skipped.
            val key = it.key as String? ?: return@forEach
            try {
                ret.put(key, wrap(it.value))
            }
            catch (jsonException: JSONException) {
                LogUtils.e(TAG, "JSONException: ", jsonException)
            }
        }

        return ret
    }

    @JvmStatic
    fun removeJSONArray(jsonArray: JSONArray, idx: Int): JSONArray {
        val ret = JSONArray()
        try {
            for (i in 0 until jsonArray.length()) {
                // The element at idx is left out; an idx outside 0 until length() gives an
                // unchanged copy, and on an exception the elements copied so far are returned.
                if (i != idx) {
                    ret.put(jsonArray[i])
                }
            }
        }
        catch (ex: Exception) {
            LogUtils.w(TAG, ex)
        }

        return ret
    }

    @JvmStatic
    fun sparseArrayToJson(data: SparseArray<*>): JSONObject {
        val ret = JSONObject()
        var idx = 0
        val max = data.size()
        while (idx < max) {
            val key = data.keyAt(idx)
            try {
                ret.put(key.toString(), wrap(data[key]))
            }
            catch (jsonException: JSONException) {
                LogUtils.e(TAG, "JSONException: ", jsonException)
            }
            finally {
                // Incrementing in finally moves past an entry even when put throws.
                idx++
            }
        }

        return ret
    }

    @JvmStatic
    fun toJsonObjectList(array: JSONArray?): List<JSONObject> {
        val ret = mutableListOf<JSONObject>()
        array?.let {
            val max = it.length()
            for(idx in 0 until max) {
                // Elements that are not JSONObjects are skipped, so the list can be shorter than
                // the array.
                it.optJSONObject(idx)?.let(ret::add)
            }
        }

        return ret
    }

    /**
     * Nulls stay null and JSON values pass through unchanged; anything not matched below, or any
     * exception while converting, gives null.
     */
    private fun wrap(obj: Any?): Any? {
        if (obj == null)
            return null

        if (obj is JSONArray || obj is JSONObject) {
            return obj
        }

        try {
            when {
                obj is Collection<*> -> return collectionToJson(obj)
                // Primitive arrays such as IntArray are not Array<*>, so their elements are boxed
                // one by one through reflection into an object array.
                obj::class.java.isArray -> return arrayToJson(if (obj is Array<*>) obj else Array(java.lang.reflect.Array.getLength(obj)) { java.lang.reflect.Array.get(obj, it) })
                obj is Map<*, *> -> return mapToJson(obj)
                obj is Boolean || obj is Byte || obj is Char || obj is Double || obj is Float ||
                        obj is Int || obj is Long || obj is Short || obj is String -> return obj
            }

            // Other classes from java.* packages, e.g. BigDecimal or Date, are stored as their
            // toString() text.
            if (obj::class.java.`package`?.name?.startsWith("java.") == true) {
                return obj.toString()
            }
        }
        catch (ignored: Exception) {
        }

        return null
    }

    fun arrayToJson(data: Array<*>): JSONArray {
        val ret = JSONArray()
        data.forEach {
            ret.put(wrap(it))
        }

        return ret
    }

    @Throws(JSONException::class)
    fun toList(array: JSONArray): List<Any?> {
        val ret = mutableListOf<Any?>()
        for(idx in 0 until array.length()) {
            // Nested arrays and objects are converted recursively; other values, JSONObject.NULL
            // included, are added as they are.
            when (val value = array[idx]) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }.let(ret::add)
        }
        return ret
    }

    @Throws(JSONException::class)
    fun toMap(obj: JSONObject): Map<String, Any?> {
        val ret = mutableMapOf<String, Any?>()
        // Each nested value is converted the same way toList does, so the result holds only maps,
        // lists and plain values.
        obj.keys().forEach {
            when (val value = obj[it]) {
                is JSONArray -> toList(value)
                is JSONObject -> toMap(value)
                else -> value
            }.let { converted ->
                ret[it] = converted
            }
        }
        return ret
    }
}
