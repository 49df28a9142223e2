/*
 * Wraps one shared Gson instance for converting between JSON text and objects; every helper goes
 * through getGson, so all share its configuration.
 */
package com.branora.library.comm

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.lang.reflect.Type
import java.util.ArrayList

object JsonUtil {

    @JvmField val gson: Gson = Gson()

    fun getGson(): Gson {
        return gson
    }


    //获取对象
    private inline fun <reified T : Any> toObject(json: String): T {
        return getGson().fromJson(json, T::class.java)
    }

    //获取对象
    private inline fun <reified T : Any> toObject(json: JsonObject): T {
        return getGson().fromJson(json, T::class.java)
    }

    //获取对象
    fun <T> toObject(json: String?, type: Type): T? {
        return getGson().fromJson<T>(json, type)
    }

    //json转List<T>数组
    private inline fun <reified T : Any> toArray(json: String): List<T> {
        val list = ArrayList<T>()
        // Parses the whole text as a JsonArray, then converts each element to T separately,
        // skipping null results; if the array is null, the result is an empty list.
        val array = getGson().fromJson(json, JsonArray::class.java)
        if (array != null) {
            for (element in array) {
                val t = getGson().fromJson(element, T::class.java)
                if (t != null) {
                    list.add(t)
                }
            }
        }
        return list
    }

    //获取JSON字符串
    fun toJson(any: Any): String {

        return getGson().toJson(any)
    }
}
