package com.branora.comm.util

import com.branora.library.comm.JsonUtil
import com.google.gson.JsonObject

/**
 * Builds a request body as JSON text. A later key replaces an earlier one; null values are left
 * out.
 */
class KeyMap {

    private val map = JsonObject()

    fun put(key: String, value: Any?): KeyMap {
        if (value != null) map.add(key, JsonUtil.gson.toJsonTree(value))
        return this
    }

    /**
     * Adds the bean's fields.
     */
    fun addMap(bean: Any?): KeyMap {
        if (bean != null) JsonUtil.gson.toJsonTree(bean).asJsonObject.entrySet().forEach { map.add(it.key, it.value) }
        return this
    }

    fun builder(): String = map.toString()

    companion object {
        /**
         * A new, empty builder.
         */
        fun instance() = KeyMap()
    }
}
