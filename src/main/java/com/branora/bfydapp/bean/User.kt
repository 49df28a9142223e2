/*
 * Holds a user profile that the xUtils database stores in table "user", keyed by fid. It can also
 * be passed between Android components as a Parcelable. The Parcel constructor reads 18 strings in
 * exactly the order that writeToParcel writes them. copy moves that same set of fields onto
 * another User. menus, menu, ftag and device are not parcelled and not copied, so they must be
 * carried separately.
 */
package com.branora.bfydapp.bean

import android.os.Parcel
import android.os.Parcelable
import com.branora.comm.util.NumberUtil
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "user")
open class User : Parcelable {
    @Column(name="menus")
    var menus: String? = null
    var menu: List<Menu>? = null
    @Column(name = "fid", isId = true)
    var fid: String = ""
    @Column(name = "tag")
    var ftag: String = "Q2"
    @Column(name = "faccount")
    var faccount: String? = null
    @Column(name = "fpassword")
    var fpassword: String? = null
    @Column(name = "fname")
    var fname: String? = null
    @Column(name = "fnickname")
    var fnickname: String? = null
    @Column(name = "fsex")
    var fsex: String? = null
    @Column(name = "fheight")
    var fheight: String? = null
    @Column(name = "fweight")
    var fweight: String? = null
    @Column(name = "fpic")
    var fpic: String? = null
    @Column(name = "fbirth")
    var fbirth: String? = null
    @Column(name = "fprovince")
    var fprovince: String? = null
    @Column(name = "fcity")
    var fcity: String? = null
    @Column(name = "farea")
    var farea: String? = null
    @Column(name = "fsignature")
    var fsignature: String? = null
    @Column(name = "fequis")
    var fequis: String? = null
    @Column(name = "fareaname")
    var fareaname: String? = null
    @Column(name = "feid")
    var feid: String? = null
    var fnoRead: String? = null


    /**
     * device is neither parcelled nor copied, so it is lost when a User crosses a Parcel.
     */
    var device: Equipment? = null

    /**
     * Converts the stored height string through NumberUtil.toInt each time it is called; no
     * converted value is cached.
     */
    fun getHeight(): Int = NumberUtil.toInt(fheight)

    fun getWeight(): Int = NumberUtil.toInt(fweight)

    constructor()

    /**
     * Reads must follow writeToParcel's order one to one. Inserting or reordering a field on only
     * one side shifts every later value into the wrong property.
     */
    protected constructor(`in`: Parcel) {
        this.fid = `in`.readString()
        this.faccount = `in`.readString()
        this.fpassword = `in`.readString()
        this.fname = `in`.readString()
        this.fnickname = `in`.readString()
        this.fsex = `in`.readString()
        this.fheight = `in`.readString()
        this.fweight = `in`.readString()
        this.fpic = `in`.readString()
        this.fbirth = `in`.readString()
        this.fprovince = `in`.readString()
        this.fcity = `in`.readString()
        this.farea = `in`.readString()
        this.fsignature = `in`.readString()
        this.fequis = `in`.readString()
        this.fareaname = `in`.readString()
        this.feid = `in`.readString()
        this.fnoRead = `in`.readString()
    }

    /**
     * Writes the 18 fields from fid to fnoRead, mirroring the Parcel constructor's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.fid)
        dest.writeString(this.faccount)
        dest.writeString(this.fpassword)
        dest.writeString(this.fname)
        dest.writeString(this.fnickname)
        dest.writeString(this.fsex)
        dest.writeString(this.fheight)
        dest.writeString(this.fweight)
        dest.writeString(this.fpic)
        dest.writeString(this.fbirth)
        dest.writeString(this.fprovince)
        dest.writeString(this.fcity)
        dest.writeString(this.farea)
        dest.writeString(this.fsignature)
        dest.writeString(this.fequis)
        dest.writeString(this.fareaname)
        dest.writeString(this.feid)
        dest.writeString(this.fnoRead)
    }

    /**
     * Copies from this instance into user, overwriting its 18 parcelled fields. user's menus,
     * menu, ftag and device are left as they were.
     */
    fun copy(user: User) {
        user.fid = fid
        user.faccount = faccount
        user.fpassword = fpassword
        user.fname = fname
        user.fnickname = fnickname
        user.fsex = fsex
        user.fheight = fheight
        user.fweight = fweight
        user.fpic = fpic
        user.fbirth = fbirth
        user.fprovince = fprovince
        user.fcity = fcity
        user.farea = farea
        user.fsignature = fsignature
        user.fequis = fequis
        user.fareaname = fareaname
        user.feid = feid
        user.fnoRead = fnoRead


    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User {
                return User(source)
            }

            // Returns an array filled with nulls; callers fill in the elements.
            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
