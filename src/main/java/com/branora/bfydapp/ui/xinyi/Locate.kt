/*
 * Holds one location record as strings; RouteActivity turns each into a map point through
 * buildPoint.
 */
package com.branora.bfydapp.ui.xinyi

class Locate {
    val fid: String = ""
    val fmode: String? = null
    val ftext: String? = null
    val fx: String? = null
    val fy: String? = null
    val fseqid: String? = null
    val ftype: String? = null
    val fctime: String? = null
    val feid: String? = null


}
