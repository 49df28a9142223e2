/*
 * The single-object version of ArrayParse. The head is always parsed, and body only on code
 * Const.SUCCESS or "100". A body that Gson cannot map to cls leaves body unset and sets a
 * parse-error message.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.library.comm.JsonUtil
import com.google.gson.JsonObject
import io.reactivex.functions.Function
import okhttp3.Response

class BeanParse<T>(val cls: Class<T>) : Function<Response, Responde<T>> {
    override fun apply(t: Response): Responde<T> {
        val responde = Responde<T>()
        val data = JsonUtil.gson.fromJson(t.body()?.string(), JsonObject::class.java)
        responde.head = JsonUtil.gson.fromJson(data.getAsJsonObject("head"), Responde.Head::class.java)
        if (Const.SUCCESS == responde.code || "100" == responde.code) {
            // This lookup sits outside the try. A body that is not an object throws
            // ClassCastException into the Rx error path. A missing body gives null, which Gson
            // maps to a null body with no message.
            val bodyObject = data.getAsJsonObject("body")
            try {
                responde.body = JsonUtil.gson.fromJson(bodyObject, cls)
            } catch (e: Exception) {
                responde.msg = "解析错误"
            }
        }
        return responde
    }

}
