/*
 * Maps one row of the motionList table through xUtils annotations, holding daily distance, step,
 * consumption, walking and running figures as strings. getTitles, toArray and toTip each return
 * nine entries in the same order, so display code pairs them by index, usually after empty has put
 * "--" in every blank record.
 */
package com.branora.bfydapp.bean

import android.text.TextUtils
import com.branora.comm.util.DateUtil
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "motionList")
class Motion {
    @Column(name = "id", isId = true, autoGen = true)
    var id: Int = 0

    @Column(name = "feid")
    var feid = ""

    @Column(name = "fdistance")
    var fdistance = ""

    @Column(name = "fstepsNumber")
    var fstepsNumber = ""

    @Column(name = "fplanStepNumber")
    var fplanStepNumber: String? = null

    @Column(name = "fconsume")
    var fconsume = ""

    @Column(name = "fwalkingDistance")
    var fwalkingDistance = ""

    @Column(name = "fwalkingTimeLong")
    var fwalkingTimeLong = ""

    @Column(name = "fwalkingConsume")
    var fwalkingConsume = ""

    @Column(name = "frunDistance")
    var frunDistance = ""

    @Column(name = "frunTimeLong")
    var frunTimeLong = ""

    @Column(name = "frunConsume")
    var frunConsume = ""

    @Column(name = "fdate")
    var fdate: String? = null

    var linkNum: String? = null
    var fpic: String? = null
    var fnickname: String? = null

    constructor() {}

    fun date():String = DateUtil.dateFormat("MM-dd", fdate, "yyyy-MM-dd")

    constructor(fdate: String) {
        this.fdate = fdate
    }

    constructor(linkNum: String, fpic: String, fnickname: String, fstepsNumber: String) {
        this.linkNum = linkNum
        this.fpic = fpic
        this.fnickname = fnickname
        this.fstepsNumber = fstepsNumber
    }

    companion object {

        internal var titles: Array<String>? = null

        /**
         * Builds the label array on the first call and reuses the cached array afterwards; index i
         * labels toArray()[i].
         */
        fun getTitles(): Array<String> {
            if (titles == null)
                titles = arrayOf("全程里程", "全天步数", "全程消耗", "行走里程", "行走时长", "行走消耗", "跑步里程", "跑步时长", "跑步消耗")
            return titles!!
        }

        fun empty(motion: Motion?): Motion {
            // Only fstepsNumber decides this. A record with empty steps is replaced wholesale even
            // if other fields hold values, and a plain Motion(), whose defaults are "", always
            // counts as empty. The placeholder keeps id 0 and a null fdate.
            return if (motion == null || TextUtils.isEmpty(motion.fstepsNumber)) {
                Motion().apply {
                    fdistance = "--"
                    fstepsNumber = "--"
                    fconsume = "--"
                    fwalkingDistance = "--"
                    fwalkingTimeLong = "--"
                    fwalkingConsume = "--"
                    frunDistance = "--"
                    frunTimeLong = "--"
                    frunConsume = "--"
                }
            } else {
                motion
            }
        }
    }

    fun toArray(): Array<String> = arrayOf(fdistance, fstepsNumber, fconsume, fwalkingDistance, fwalkingTimeLong,
            fwalkingConsume, frunDistance, frunTimeLong, frunConsume)

    /**
     * Units by index; entries 4 and 7, the walking and running durations, carry no unit.
     */
    fun toTip(): Array<String> = arrayOf("公里", "步", "千卡", "公里", "", "千卡", "公里", "", "千卡")
}
