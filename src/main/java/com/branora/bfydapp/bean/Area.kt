/*
 * Maps one row of the city table through xUtils column annotations, with fid as the id column.
 * Rows are filled by the constructors or by either setArea overload, and only the four-argument
 * overload sets lev.
 */
package com.branora.bfydapp.bean

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "city")
class Area {
    @Column(isId = true, name = "id")
    var fid: String? = null
    @Column(name = "tid")
    var tid: String? = null
    @Column(name = "name")
    var fname: String? = null
    @Column(name = "lev")
    var lev:String? = null

    constructor() {}

    constructor(fid: String, tid: String, fname: String) {
        this.fid = fid
        this.tid = tid
        this.fname = fname
    }
    fun setArea(fid: String, tid: String, fname: String) {
        this.fid = fid
        this.tid = tid
        this.fname = fname
    }
    fun setArea(fid: String, tid: String, fname: String,lev:String) {
        this.fid = fid
        this.tid = tid
        this.fname = fname
        this.lev = lev
    }
    /**
     * Leaves lev out of the text, so two areas that differ only in level print the same.
     */
    override fun toString(): String {
        return "Area [fid=" + fid + ", tid=" + tid + ", fname=" + fname + "]"
    }
}
