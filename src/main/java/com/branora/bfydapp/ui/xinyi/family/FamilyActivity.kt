/*
 * Shows up to four family numbers in four item views and lets the user edit each one. On creation
 * it registers on the app's event bus and asks the presenter for the saved list. Each returned
 * entry goes through receiver. receiver also gets a Family posted on the bus by the edit screen
 * after a save, so the slot updates without a new fetch. Tapping a slot opens the edit screen with
 * that slot's current name, number and index.
 */
package com.branora.bfydapp.ui.xinyi.family

import android.os.Bundle
import android.view.View
import com.branora.bfydapp.R
import com.branora.comm.BaseActivity
import com.branora.comm.view.ItemView
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.squareup.otto.Subscribe
import kotterknife.bindViews

class FamilyActivity : BaseActivity(), FamilyView{
    var numbers: List<Family>? = null
    override val layout = R.layout.activity_family_number
    /**
     * The order of these views matters: position 0 to 3 is the slot index that receiver reads from
     * ftype and that initListener sends as "type".
     */
    val items by bindViews<ItemView>(R.id.number1, R.id.number2, R.id.number3, R.id.number4)
    val familyPresenter by lazy { FamilyPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDestroy keeps the bus from calling this activity
        // after it is gone.
        App.bus.register(this)
        familyPresenter.family()
    }

    override fun onFamily(family: List<Family>) {
        numbers = family
        numbers?.forEach { receiver(it) }
    }

    override fun initView() {
        title = "亲情号码"
        toolbar?.setBack()
    }

    @Subscribe
    fun receiver(number: Family) {
        // ftype is the index of the item showing this number
        val i = number.ftype!!.toInt()
        // An ftype that is not a number, or is outside 0 to 3, throws here.
        items[i].text = number.fname
        items[i].detailText = number.ftel
    }

    override fun initListener() {
        setViewClick(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Any view id other than the first three maps to slot 3.
                var i = when(v.id){
                    R.id.number1 -> 0
                    R.id.number2 -> 1
                    R.id.number3 -> 2
                    else -> 3
                }
                // The slot index is passed as a string, and the edit screen sends it back to the
                // server as ftype.
                AnkoInternals.internalStartActivity(this@FamilyActivity, FamilyEditActivity::class.java, arrayOf(
                        "name" to (v as ItemView).text,
                        "number" to v.detailText,
                        "type" to "$i"
                ))
            }

        }, R.id.number1, R.id.number2, R.id.number3, R.id.number4)
    }

    override fun onDestroy() {
        App.bus.unregister(this)
        super.onDestroy()
    }
}
