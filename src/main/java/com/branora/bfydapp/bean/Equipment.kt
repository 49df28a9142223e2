/*
 * Maps a row of the equipment table through xUtils annotations, keyed by fid. Every column is held
 * as a string. Two read-only properties turn the step target and sleep length into Int through
 * NumberUtil.toInt.
 */
package com.branora.bfydapp.bean

import com.branora.comm.util.NumberUtil
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "equipment")
class Equipment{
    /**
     * The only non-nullable column, so a new instance has an empty id until one is assigned.
     */
    @Column(isId = true,name = "fid")
    var fid = ""
    @Column(name = "fuid")
    var fuid:String? = null
    @Column(name = "fimei")
    var fimei:String? = null
    @Column(name = "fmac")
    var fmac:String? = null
    @Column(name = "fname")
    var fname:String? = null
    @Column(name = "fwear")
    private var fwear:String? = null
    @Column(name = "fcall")
    private var fcall:String? = null
    @Column(name = "fbellcode")
    var fbellcode:String? = null
    @Column(name = "fwristring")
    private var fwristring:String? = null
    @Column(name = "fstate")
    var fstate:String? = null
    @Column(name = "fpower")
    private var fpower:String? = null
    @Column(name = "fblename")
    var fblename:String? = null
    @Column(name = "fincomingvolume")
    var fincomingvolume:String? = null
    @Column(name = "fcomvolume")
    var fcomvolume:String? = null
    @Column(name = "ftype")
    var ftype:String? = null
    @Column(name = "faclock")
    private var faclock:String? = null
    //记步
    @Column(name = "fplanStepNumber")
    var fplanStepNumber:String? = null
    //充电间隔
    @Column(name = "fchargeinterval")
    private var fchargeinterval:String? = null
    //设备睡眠时长
    @Column(name = "fsleepTimeLong")
    var fsleepTimeLong:String? =null

    /**
     * Recomputed from the stored string on every read, so a change to fplanStepNumber shows up at
     * once. What a null or non-numeric value yields is left to NumberUtil.toInt.
     */
    val planStepNumber: Int
        get() {
            return NumberUtil.toInt(fplanStepNumber)
        }

    /**
     * Same conversion as planStepNumber, applied to fsleepTimeLong.
     */
    val sleepTimeLong: Int
        get() {
            return NumberUtil.toInt(fsleepTimeLong)
        }
}
