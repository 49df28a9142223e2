package com.branora.bfydapp.ui

import android.os.Bundle
import android.view.View

import com.branora.bfydapp.R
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

    val sync= SyncPresenter(this)

    override val layout=R.layout.activity_test

    override fun onSyncMoving(motion: Motion) {
        TODO("not implemented")
    }

    override fun onSyncSleep(sleep: Sleep) {
        TODO("not implemented")
    }

    override fun onSyncHeart(heart: Heart) {
        TODO("not implemented")
    }

    /**
     * Type codes are shared with timeOut and dismiss: 0 is the search dialog and 2 the heart
     * dialog, both held in dialog2; 1 is the base progress dialog.
     */
    override fun showDialogWith(type: Int) {
        when(type){
            0->{
                dialog2 = SearchDialog(this)
                val searchDialog = dialog2 as SearchDialog

                searchDialog.searching()
                // The search button starts a BLE connect; tapping any other view with this
                // listener closes the dialog.
                searchDialog.setOnClickListener(onClickListener = View.OnClickListener {
                    if (it.id==R.id.btn_search){
                        sync.connect()
                    }else{
                        searchDialog.dismiss()
                    }
                })
                dialog2?.show()
            }
            1->{
                showDialog("获取中..")
                // This is set after showDialog so it applies to the dialog just shown.
                dialog?.setCanceledOnTouchOutside(false)
            }
            2->{
                dialog2 = HeartDialog(this)
                (dialog2 as HeartDialog).create(200)
                dialog2?.show()
            }
        }

    }

    override fun timeOut(type: Int) {
        when(type){
            // the search dialog is kept in dialog2
            0->(dialog2 as? SearchDialog)?.stop()
            1->dismissDialog()
        }
    }
    override fun dismiss(type: Int) {
        when(type){
            // Types 0 and 2 share dialog2, so only the one created last can be dismissed here.
            0,2->dialog2?.dismiss()
            1->dismissDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    var dialog2: MDialog?=null
    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only on first start.
        sync.syncHeart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection on the app-wide bleManager.
        App.bleManager.closeConnect()
    }
}
