/*
 * Describes one alarm both as a row in the local "alarm" table and as a Parcelable that can travel
 * in an Intent. Every field is a nullable string. state turns the on/off flag into a number, and
 * default() builds a fresh switched-off alarm at the current time. CREATOR rebuilds an instance
 * through the parcel constructor, which must read fields in the order writeToParcel writes them.
 */
package com.branora.bfydapp.ui.xinyi.alarm

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "alarm")
class Alarm : Parcelable {

    /**
     * Primary key of the table.
     */
    @Column(name = "id", isId = true)
    var fid: String? = null            //闹钟ID

    @Column(name = "hour")

    var fhour: String? = null           //时

    @Column(name = "min")

    var fmin: String? = null            //分

    @Column(name = "state")

    var fstate: String? = null          //状态

    @Column(name = "type")

    var ftype: String? = null           //类型
    //1.定位、查看位置
    //2.上下线闹钟显示“用户已下线”
    //3.紧急上下线闭合

    @Column(name = "ring")

    var fring: String? = null           //闹铃

    @Column(name = "cycle")

    var fcycle: String? = null          //循环

    @Column(name = "xy")

    var fxy: String? = null

    @Column(name = "time")

    var ftime: String? = null  //最近一次执行时间

    @Column(name = "eid")

    var feid: String? = null

    /**
     * A null flag counts as 0 (off), and "1" gives 1.
     */
    val state: Int
        get() = Integer.parseInt(fstate ?: "0")

    constructor() {}

    /**
     * Must read fields in exactly the order writeToParcel writes them.
     */
    protected constructor(`in`: Parcel) {
        this.fid = `in`.readString()
        this.fhour = `in`.readString()
        this.fmin = `in`.readString()
        this.fstate = `in`.readString()
        this.ftype = `in`.readString()
        this.fring = `in`.readString()
        this.fcycle = `in`.readString()
        this.fxy = `in`.readString()
        // feid comes before ftime here, unlike the declaration order, and writeToParcel uses the
        // same order.
        this.feid = `in`.readString()
        this.ftime = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.fid)
        dest.writeString(this.fhour)
        dest.writeString(this.fmin)
        dest.writeString(this.fstate)
        dest.writeString(this.ftype)
        dest.writeString(this.fring)
        dest.writeString(this.fcycle)
        dest.writeString(this.fxy)
        dest.writeString(this.feid)
        dest.writeString(this.ftime)
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * The hour and minute are not zero-padded, so at 09:05 fhour is "9" and fmin is "5".
         */
        fun default(): Alarm {
            val alarm = Alarm()
            val c = Calendar.getInstance()
            //默认为关闭
            alarm.fstate="0"
            //时
            alarm.fhour = """${c.get(Calendar.HOUR_OF_DAY)}"""
            //分
            alarm.fmin = """${c.get(Calendar.MINUTE)}"""
            // Type "1" is the location alarm listed beside ftype.
            alarm.ftype = "1"
            //默认为从不
            alarm.fcycle = "0"
            return alarm
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Alarm> = object : Parcelable.Creator<Alarm> {
            override fun createFromParcel(source: Parcel): Alarm {
                return Alarm(source)
            }

            override fun newArray(size: Int): Array<Alarm?> {
                return arrayOfNulls(size)
            }
        }
    }
}
