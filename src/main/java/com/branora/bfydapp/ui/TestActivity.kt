/*
 * An activity that acts as the SyncView for a SyncPresenter. It asks for a heart-data sync each
 * time it resumes and closes the BLE connection held by App.bleManager when it is destroyed. The
 * callbacks showDialogWith, timeOut and dismiss share integer codes from DialogType. The search
 * and heart codes work on the shared dialog2 field, while the sync code uses the base class's
 * progress dialog.
 */
package com.branora.bfydapp.ui

import android.os.Bundle
import android.view.View

import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const.DialogType
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.dialog.HeartDialog
import com.branora.bfydapp.dialog.MDialog
import com.branora.bfydapp.dialog.SearchDialog
import com.branora.bfydapp.model.ble.SyncPresenter
import com.branora.bfydapp.model.ble.SyncView
import com.branora.comm.BaseActivity
import com.branora.util.App

class TestActivity : BaseActivity(), SyncView {

    /**
     * Built when the activity is constructed, with this activity as its view; onResume and the
     * search dialog's button both go through it.
     */
    val sync= SyncPresenter(this)

    override val layout=R.layout.activity_test

    override fun onSyncMoving(motion: Motion) {
        TODO("not implemented")
    }

    override fun onSyncSleep(sleep: Sleep) {
        TODO("not implemented")
    }

    override fun onSyncHeart(heart: Heart) {
    }

    /**
     * Type codes are shared with timeOut and dismiss: the search and heart dialogs are both held
     * in dialog2; the sync type uses the base progress dialog.
     */
    override fun showDialogWith(type: Int) {
        when(type){
            DialogType.type_search->{
                dialog2 = SearchDialog(this)
                val searchDialog = dialog2 as SearchDialog

                searchDialog.searching()
                // A click on btn_search asks the presenter to connect; a click on any other view
                // in the dialog closes it.
                searchDialog.setOnClickListener(onClickListener = View.OnClickListener {
                    if (it.id==R.id.btn_search){
                        sync.connect()
                    }else{
                        searchDialog.dismiss()
                    }
                })
                dialog2?.show()
            }
            DialogType.type_sync->{
                // Touching outside this progress dialog does not close it, so it stays up until
                // timeOut or dismiss arrives with type_sync.
                showDialog("获取中..")
                dialog?.setCanceledOnTouchOutside(false)
            }
            DialogType.type_heart->{
                dialog2 = HeartDialog(this)
                (dialog2 as HeartDialog).create(200)
                dialog2?.show()
            }
        }

    }

    override fun timeOut(type: Int) {
        // The heart code has no branch here, so its timeout changes nothing; for search, the as?
        // cast skips stop() when dialog2 is null or holds a HeartDialog.
        when(type){
            // the search dialog is kept in dialog2
            DialogType.type_search->(dialog2 as? SearchDialog)?.stop()
            DialogType.type_sync->dismissDialog()
        }
    }
    override fun dismiss(type: Int) {
        when(type){
            // The search and heart types share dialog2, so only the one created last can be
            // dismissed here.
            DialogType.type_search, DialogType.type_heart->dialog2?.dismiss()
            DialogType.type_sync->dismissDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Holds whichever of the search or heart dialog was created last; it is null until the first
     * showDialogWith for either type.
     */
    var dialog2: MDialog?=null
    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on first start, so each resume starts a
        // new heart sync.
        sync.syncHeart()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bleManager.closeConnect()
    }
}
