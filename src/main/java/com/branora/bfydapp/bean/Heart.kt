/*
 * Maps one row of the xUtils "heart" table: a date, an feid and up to six result strings, each
 * holding "!"-separated fields. latestResult scans from result6 back to result1, splits the first
 * non-empty one, and falls back to a fixed three-field default when all are empty. toArray lists
 * all six in stored order, and empty() builds a placeholder filled with "--" fields for a null
 * input.
 */
package com.branora.bfydapp.bean

import android.text.TextUtils
import com.branora.comm.util.DateUtil
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "heart")
class Heart {
    @Column(name = "id", isId = true, autoGen = true)
    var id: Int = 0;
    @Column(name = "result1")
    var ftestResult1: String? = "";
    @Column(name = "result2")
    var ftestResult2: String? = "";
    @Column(name = "result3")
    var ftestResult3: String? = "";
    @Column(name = "result4")
    var ftestResult4: String? = "";
    @Column(name = "result5")
    var ftestResult5: String? = "";
    @Column(name = "result6")
    var ftestResult6: String? = "";
    @Column(name = "fdate")
    var fdate: String = "";
    @Column(name = "feid")
    var feid: String? = "";

    var heart: Int = 0

    constructor(fdate: String) {
        this.fdate = fdate
    }

    fun date(): String {
        // Parses fdate with the yyyy-MM-dd pattern and reformats it as MM-dd, so only the month
        // and day are kept.
        return DateUtil.dateFormat("MM-dd", fdate, "yyyy-MM-dd")
    }

    constructor()

    fun latestResult(): Array<String> {
        // Null results are turned into "" first, so null and empty are both skipped by the isEmpty
        // check below.
        for (s: String in arrayOf(
            ftestResult6 ?: "",
            ftestResult5 ?: "",
            ftestResult4 ?: "",
            ftestResult3 ?: "",
            ftestResult2 ?: "",
            ftestResult1 ?: ""
        )) {
            if (TextUtils.isEmpty(s))
                continue
            else
                return s.split("!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }
        // Reached only when all six results are null or empty; this default splits into three
        // pieces.
        return "00时00分!0次/分!心率缓慢".split("!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }

    /**
     * Order is result1 to result6, the reverse of latestResult's scan. Null results become "".
     */
    fun toArray(): Array<String> {
        return arrayOf(
            ftestResult1 ?: "",
            ftestResult2 ?: "",
            ftestResult3 ?: "",
            ftestResult4 ?: "",
            ftestResult5 ?: "",
            ftestResult6 ?: ""
        )
    }

    companion object {
        /**
         * A non-null h comes back unchanged. Only null yields a new Heart whose six results are
         * "--!--!--", which latestResult splits into three "--".
         */
        fun empty(h: Heart?): Heart {
            return run {
                var heart = h
                if (heart == null) {
                    heart = Heart()
                    heart.ftestResult1 = "--!--!--"
                    heart.ftestResult2 = "--!--!--"
                    heart.ftestResult3 = "--!--!--"
                    heart.ftestResult4 = "--!--!--"
                    heart.ftestResult5 = "--!--!--"
                    heart.ftestResult6 = "--!--!--"
                }
                heart
            }
        }
    }
}
