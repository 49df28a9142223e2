/*
 * Maps a row of the xUtils heart_record table. The property and column names cross over: fdate is
 * stored in column "date", ftestTime in "time", and date in column "fdate".
 */
package com.branora.bfydapp.bean

import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "heart_record")
class HeartRecord {
    @Column(name = "id", isId = true, autoGen = true)
    var id: Int = 0
    @Column(name = "fid")
    var fid: String? = null
    @Column(name = "feid")
    var feid: String? = null
    @Column(name = "fheartRatePerMin")
    var fheartRatePerMin: String? = null
    @Column(name = "fheartRateState")
    var fheartRateState: String? = null
    @Column(name = "time")
    var ftestTime: String? = null
    @Column(name = "date")
    var fdate: String? = null
    @Column(name = "fdate")
    var date: String = ""

    constructor() {
        // Runs while fdate and ftestTime are still null, so date becomes the text "null null"
        // until it is reassigned.
        date = "$fdate $ftestTime"
    }

    /**
     * date is built from the given fdate. ftestTime is not set yet, so that part reads null.
     */
    constructor(fdate: String) {
        this.date = "$fdate $ftestTime"
        this.fdate = fdate
    }
}
