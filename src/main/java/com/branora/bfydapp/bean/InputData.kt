/*
 * Parcelable holder of a title, hint, value and integer type. writeToParcel writes the three
 * strings and then the int, and the Parcel constructor reads them back in that same order, so the
 * two must change together.
 */
package com.branora.bfydapp.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class InputData() : Parcelable {
    var title = ""
    var hint = ""
    var value = ""
    var type = 0

    constructor(type: Int, title: String, hint: String, value: String) : this() {
        this.title = title
        this.hint = hint
        this.value = value
        this.type = type

    }

    protected constructor(`in`: Parcel) : this() {
        // The !! throws if a null string is read; writeToParcel writes these from non-null
        // properties.
        title = `in`.readString()!!
        hint = `in`.readString()!!
        value = `in`.readString()!!
        type = `in`.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(hint)
        parcel.writeString(value)
        parcel.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InputData> = object : Parcelable.Creator<InputData> {
            override fun createFromParcel(source: Parcel): InputData {
                return InputData(source)
            }

            override fun newArray(size: Int): Array<InputData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
