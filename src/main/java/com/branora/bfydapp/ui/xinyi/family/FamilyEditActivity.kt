/*
 * Edits one family slot using the contact screen it extends. Saving sends the name, mobile and
 * slot type through the presenter. On success it posts the result on the bus, so FamilyActivity
 * refreshes that slot, and then it closes.
 */
package com.branora.bfydapp.ui.xinyi.family

import android.os.Bundle
import com.branora.comm.ContactActivity
import com.branora.util.App

class FamilyEditActivity : ContactActivity(), FamilyView {

    /**
     * The slot index as a string, taken from the extra that FamilyActivity sets.
     */
    val type by lazy { intent.getStringExtra("type") }
    val familyPresenter by lazy { FamilyPresenter(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = name!!
    }

    override fun onNumber(number: Family) {
        toast("保存成功")
        App.bus.post(number)
        finish()
    }

    override fun save() {
        familyPresenter.saveNumber(name!!, mobile, type)
    }

}
