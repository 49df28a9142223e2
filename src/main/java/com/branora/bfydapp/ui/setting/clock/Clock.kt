/*
 * Holds one alarm as four string fields and lets it travel between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds a Clock
 * through the Parcel constructor, which reads them back in that same order.
 */
package com.branora.bfydapp.ui.setting.clock

import android.os.Parcel
import android.os.Parcelable

import com.branora.comm.util.NumberUtil

class Clock() : Parcelable {

    var fid = ""
    var factime = ""
    var fxq = ""
    var fstate = ""

    /**
     * Reads must follow the exact order of writeToParcel, because Parcel strings carry no field
     * names; swapping two lines would put each value in the wrong field.
     */
    protected constructor(parcel: Parcel) : this() {
        fid = parcel.readString()
        factime = parcel.readString()
        fxq = parcel.readString()
        fstate = parcel.readString()
    }

    /**
     * The adapter shows a parsed value of 0 as switched on, and ClockActivity writes "0" for on
     * and "1" for off.
     */
    fun getFstates() = NumberUtil.toInt(fstate)

    override fun toString(): String {
        return "Alarm [fid=" + fid + ", factime=" + factime + ", fxq=" + fxq + ", fstate=" + fstate + "]"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fid)
        dest.writeString(factime)
        dest.writeString(fxq)
        dest.writeString(fstate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Clock> = object : Parcelable.Creator<Clock> {
            override fun createFromParcel(source: Parcel): Clock {
                return Clock(source)
            }

            override fun newArray(size: Int): Array<Clock?> {
                return arrayOfNulls(size)
            }
        }
    }
}
