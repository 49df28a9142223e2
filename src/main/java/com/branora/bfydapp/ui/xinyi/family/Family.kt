/*
 * Holds one family number slot as parsed from the server's responses.
 */
package com.branora.bfydapp.ui.xinyi.family

class Family {
    var fid: String? = null;
    var ftype: String? = null;
    var ftel: String? = null;
    var fname: String? = null;
    var fimg: String? = null;
    var feid: String? = null;
}
