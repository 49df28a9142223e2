/*
 * Mutable contact record with id, phone and name, produced by the response parsers and serialized
 * by Gson for import.
 */
package com.branora.bfydapp.ui.xinyi.contacts

class Contacts {

    var fid: String? = ""
    var ftel: String? = ""
    var fname: String? = ""

    constructor() {}
    constructor(fid: String) {
        this.fid = fid
    }

    constructor(fid: String, ftel: String, fname: String) {
        this.fid = fid
        this.ftel = ftel
        this.fname = fname
    }

}
