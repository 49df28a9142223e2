package com.branora.comm.util

import com.google.gson.reflect.TypeToken
import com.branora.library.comm.JsonUtil as Json

/**
 * The list and bean forms used by the model and adapters, on top of library.comm.JsonUtil.
 */
object JsonUtil {

    /**
     * Null or empty json gives an empty list.
     */
    fun <T> jsonToList(json: String?, cls: Class<T>): MutableList<T> =
            Json.toObject<MutableList<T>>(json, TypeToken.getParameterized(ArrayList::class.java, cls).type) ?: ArrayList()

    fun beanToJson(bean: Any?): String = Json.gson.toJson(bean)
}
