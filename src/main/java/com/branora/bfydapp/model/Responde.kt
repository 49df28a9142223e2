/*
 * Wraps a response with a header and a generic body. code and msg read from head, falling back to
 * "-1" and "" when head or its field is null. Their setters do nothing while head is null.
 */
package com.branora.bfydapp.model

class Responde<T> {
    var head: Head? = null
    var body: T? = null
    var code: String
        get() {
            val res = head
            if (res != null) {
                return res.rtnCode ?: "-1"
            }
            return  "-1"
        }
        set(value) {
            head?.rtnCode = value
        }
    
    var msg: String
        get() {
            val res = head
            if (res != null) {
                return res.rtnMsg ?: ""
            }
            return  ""
        }
        set(value) {
            head?.rtnMsg = value
        }
    
    class Head {
        var rtnCode: String? = ""
        var rtnMsg: String? = ""
    }
}
