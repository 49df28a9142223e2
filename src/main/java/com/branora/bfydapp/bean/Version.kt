/*
 * Plain holder of version fields; each one is a non-null String that defaults to empty.
 */
package com.branora.bfydapp.bean

class Version {

    var fid: String= ""
    var downurl: String= ""
    var fdesc: String= ""
    var fmsg: String= ""
    var fmust: String= ""
    var fversion: String= ""
    var newmd5: String= ""
    var oldmd5: String= ""
    var type: String= ""
    var fresult: String= ""



}
