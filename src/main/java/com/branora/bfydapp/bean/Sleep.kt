/*
 * Maps one row of the sleepList table through xUtils annotations, storing sleep lengths and bed
 * and wake times as strings. The title getter and getValues both return six entries in matching
 * order, so labels and values are paired by index after empty has filled gaps with "--".
 */
package com.branora.bfydapp.bean

import android.text.TextUtils
import com.branora.comm.util.DateUtil
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "sleepList")
class Sleep {
    @Column(name = "id", isId = true, autoGen = true)
    var id: Int = 0

    @Column(name = "feid")
    var feid: String? = null

    @Column(name = "fsleepLength")
    var fsleepLength = ""

    @Column(name = "fdeepSleepLength")
    var fdeepSleepLength = ""

    @Column(name = "fshallowSleepLength")
    var fshallowSleepLength = ""

    @Column(name = "fsleepTime")
    var fsleepTime = ""

    @Column(name = "fwakeTime")
    var fwakeTime = ""

    @Column(name = "fwakeLength")
    var fwakeLength = ""

    @Column(name = "fsleepTimeLong")
    var fsleepTimeLong: String? = null

    @Column(name = "fyestreenSL")
    var fyestreenSL: String? = null

    @Column(name = "fdate")
    var fdate: String? = null

    fun date():String = DateUtil.dateFormat("MM-dd", fdate, "yyyy-MM-dd")

    constructor() {}

    constructor(fdate: String) {
        this.fdate = fdate
    }

    companion object {

        internal var titles: Array<String>? = null

        /**
         * Fills the shared titles cache on the first read and returns the cached array afterwards;
         * title[i] labels getValues()[i].
         */
        val title: Array<String>
            get() {
                if (titles == null)
                    titles = arrayOf("睡眠时长", "深睡时长", "浅睡时长", "入睡时间", "醒来时间", "清醒时长")
                return titles!!
            }

        /**
         * A null record, or one with an empty fsleepLength, yields a new Sleep with "--"
         * placeholders. Otherwise the same instance is returned unchanged (its fyestreenSL stays
         * in minutes, as MoveView reads it).
         */
        fun empty(sleep: Sleep?): Sleep {
            // A Sleep built with only fdate still has fsleepLength "", so it takes this branch.
            if (sleep == null || TextUtils.isEmpty(sleep.fsleepLength)) {
                val result = Sleep()
                // fyestreenSL and fsleepTimeLong are not among getValues; fyestreenSL still gets a
                // placeholder, while fsleepTimeLong stays null.
                result.fyestreenSL = "--"
                result.fsleepLength = "--"
                result.fshallowSleepLength = "--"
                result.fdeepSleepLength = "--"
                result.fsleepTime = "--"
                result.fwakeTime = "--"
                result.fwakeLength = "--"
                return result
            }
            return sleep
        }
    }

    fun getValues():Array<String> = arrayOf(fsleepLength, fdeepSleepLength, fshallowSleepLength, fsleepTime, fwakeTime, fwakeLength)
}
