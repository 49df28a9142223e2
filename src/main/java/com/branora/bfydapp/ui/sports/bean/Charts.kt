/*
 * Extends User with ranking, friend and step fields and makes the whole object Parcelable.
 * writeToParcel appends these fields after the superclass's data, and the protected Parcel
 * constructor reads them back in the same order. CREATOR is the hook Android uses to rebuild
 * instances from a Parcel.
 */
package com.branora.bfydapp.ui.sports.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.branora.bfydapp.bean.User

class Charts : User {

    var fuid: String? = null
    var linkNum: String? = null
    var fstepsNumber: String? = null
    var frienddesc: String? = null
    /**
     * 是否为好友        1是 0否
     */
    var isFriend: String? = null

    var isAdd = false

    var mthdynamic: String? = null

    var htmdynamic: String? = null

    fun getStepNumber(): Int {
        // An empty or null step string gives 0, but non-numeric text makes parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(fstepsNumber)) return 0;
        return Integer.parseInt(fstepsNumber!!)
    }

    /**
     * 是否已经加入排名
     */
    /**
     * 1未加入,2已加入
     */
    var isjoin: String? = null

    fun isJoin(): Boolean {
        // Only the exact string "2" counts as joined; null, "1" or any other value returns false.
        return "2" == isjoin
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Superclass data goes first so that super(read) in the Parcel constructor consumes it
        // before these fields are read.
        super.writeToParcel(dest, flags)
        dest.writeString(this.fuid)
        dest.writeString(this.linkNum)
        dest.writeString(this.fstepsNumber)
        dest.writeString(this.frienddesc)
        dest.writeString(this.isFriend)
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(if (this.isAdd) 1.toByte() else 0.toByte())
        dest.writeString(this.mthdynamic)
        dest.writeString(this.htmdynamic)
        dest.writeString(this.isjoin)
    }

    constructor() : super()
    /**
     * Reads must follow writeToParcel's order field for field, because reordering either side
     * shifts and corrupts every later value.
     */
    protected constructor(read: Parcel) : super(read) {
        this.fuid = read.readString()
        this.linkNum = read.readString()
        this.fstepsNumber = read.readString()
        this.frienddesc = read.readString()
        this.isFriend = read.readString()
        // Any nonzero byte reads back as true.
        this.isAdd = read.readByte().toInt() != 0
        this.mthdynamic = read.readString()
        this.htmdynamic = read.readString()
        this.isjoin = read.readString()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Charts> = object : Parcelable.Creator<Charts> {
            override fun createFromParcel(source: Parcel): Charts {
                return Charts(source)
            }

            override fun newArray(size: Int): Array<Charts?> {
                return arrayOfNulls(size)
            }

        }
    }
}
