/*
 * Maps an HTTP response to a Responde holding a list of cls objects, for use as an RxJava map
 * step. The JSON head is always read into Responde.Head. Only when the code is Const.SUCCESS or
 * "100" is body read as an array; for any other code, body stays unset.
 */
package com.branora.bfydapp.present

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.model.Responde
import com.branora.library.comm.JsonUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.functions.Function
import okhttp3.Response

class ArrayParse<T>(val cls: Class<T>) : Function<Response, Responde<List<T>>> {
    override fun apply(t: Response): Responde<List<T>> {
        val responde = Responde<List<T>>()
        // The response body is read only once here, as a string, and then parsed into a Gson tree.
        val data: JsonObject = JsonUtil.gson.fromJson(t.body()?.string(), JsonObject::class.java)
        responde.head = JsonUtil.gson.fromJson(data.getAsJsonObject("head"), Responde.Head::class.java)
        if (Const.SUCCESS == responde.code || "100" == responde.code) {
            // The body may be JSON null or left out; both read as no data.
            val array = data.get("body")
            val list: MutableList<T> = ArrayList<T>()
            if (array == null || array.isJsonNull) {
                // A null or missing body still yields an empty list in body, and this no-data
                // message is set alongside it.
                responde.msg = "没有数据"
            } else {
                // Each element maps to cls in order; a body that is not a JSON array makes
                // asJsonArray throw IllegalStateException.
                for (element: JsonElement? in array.asJsonArray) {
                    list.add(JsonUtil.gson.fromJson(element, cls))
                }
            }
            responde.body = list
        }
        return responde
    }

}
