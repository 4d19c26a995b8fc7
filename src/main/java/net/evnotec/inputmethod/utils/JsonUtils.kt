/*
 * Converts between objects and JSON through one shared Gson instance, and the read methods log
 * errors and return null instead of throwing.
 */
package net.evnotec.inputmethod.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Gson 封装：空串或解析失败时返回 null */
object JsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            LogUtils.e("JsonUtils", "fromJson failed: %s", e.message)
            null
        }
    }

    @JvmStatic
    fun <T> fromJsonArray(json: String?, clazz: Class<T>): List<T>? {
        if (json.isNullOrEmpty()) return null
        return try {
            // TypeToken builds the element type at runtime because T is erased; without it Gson
            // would fill the list with untyped values such as maps rather than T.
            gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, clazz).type)
        } catch (e: Exception) {
            LogUtils.e("JsonUtils", "fromJsonArray failed: %s", e.message)
            null
        }
    }
}
