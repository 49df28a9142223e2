/*
 * Five private nullable strings with no accessors, so no other code can reach them.
 */
package com.branora.bfydapp.bean

class HeartBean {
    private var fid: String? = null
    private var fdate: String? = null
    private var fctime: String? = null
    private var frequency: String? = null
    private var fstate: String? = null
}
