/*
 * Runs a three-mode health dashboard for motion, sleep and heart rate, and pulls each mode's
 * records from a presenter and a paired band. Picking a SelectItem, by tapping it or by swiping
 * MoveView vertically, goes through onSelectItem. That marks the item open in `before`, hides or
 * shows controls and asks the matching presenter for today's list. The presenter answers through
 * onMotionList, onSleepList or onHeartList, which recolor the screen and refill the shared
 * DataAdapter, a horizontal snapping pager tied to TabLayout; tab changes push the chosen record
 * into MoveView and `time`. Sync taps go to SyncPresenter for the open mode, and its onSync*
 * callbacks hand records back to the mode presenters.
 */
package com.branora.bfydapp.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.RequiresApi
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.DataAdapter
import com.branora.bfydapp.adapter.MenuAdapter
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.dialog.AlertDialog
import com.branora.bfydapp.dialog.HeartDialog
import com.branora.bfydapp.dialog.MDialog
import com.branora.bfydapp.dialog.SearchDialog
import com.branora.bfydapp.dialog.SelectDialog
import com.branora.bfydapp.model.ble.SyncPresenter
import com.branora.bfydapp.model.ble.SyncView
import com.branora.bfydapp.present.BindPresenter
import com.branora.bfydapp.present.BindView
import com.branora.bfydapp.ui.LoginActivity
import com.branora.bfydapp.ui.TargetActivity
import com.branora.bfydapp.ui.main.model.HeartPresenter
import com.branora.bfydapp.ui.main.model.HeartView
import com.branora.bfydapp.ui.main.model.MotionPresenter
import com.branora.bfydapp.ui.main.model.MotionView
import com.branora.bfydapp.ui.main.model.SleepPresenter
import com.branora.bfydapp.ui.main.model.SleepView
import com.branora.bfydapp.ui.xinyi.HeartSetActivity
import com.branora.bfydapp.ui.xinyi.alarm.AlarmService
import com.branora.bfydapp.widget.MainToolbar
import com.branora.bfydapp.widget.MoveView
import com.branora.bfydapp.widget.SelectItem
import com.branora.bfydapp.widget.TabLayout
import com.branora.comm.ActivityUtils
import com.branora.comm.BaseActivity
import com.branora.comm.util.AnimationUtil
import com.branora.library.comm.DateFormat
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.CommUnit
import com.branora.util.PagerSnapHelper
import com.branora.util.RecyclerViewHelp
import com.umeng.socialize.UMShareAPI
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.properties.Delegates
import java.util.Date
import java.util.concurrent.TimeUnit
import kotterknife.bindView
import kotterknife.bindViews

/**
 * Implements the five view interfaces, so the sync, bind and mode presenters report results and
 * dialog requests back to this activity.
 */
class MainActivity : BaseActivity(), MotionView,
        SleepView, HeartView, SyncView, BindView {

    /**
     * The currently open mode item. onCreate sets it through onSelectItem before any listener can
     * run, and many handlers read it with `!!`.
     */
    internal var before: SelectItem? = null

    /**
     * Holds the last search, bind or heart dialog, so timeOut and dismiss can reach it later.
     */
    var dialog2: MDialog? = null
    /**
     * The position in selectItems of the open mode. Taps set it from the view tag, and menuIndex
     * steps it on swipes.
     */
    var index = 0

    val slidingMenu: DrawerLayout by bindView(R.id.slidingmenu)

    val mContent: ViewGroup by bindView(R.id.contentPanel)

    val mTabLayout: TabLayout by bindView(R.id.tab_layout)
    val mRecPage: RecyclerView by bindView(R.id.viewPager)

    val mCv: MoveView by bindView(R.id.cv)
    val recMenus: RecyclerView by bindView(R.id.rec_menu)

    /**
     * Ordered motion, sleep, heart, so positions 0, 1 and 2 are what menuIndex wraps over.
     */
    val selectItems: List<SelectItem> by bindViews(R.id.yd_item, R.id.sm_item, R.id.xl_item)

    /**
     * Assigned in initView; reading it earlier throws, because Delegates.notNull guards it.
     */
    var adapter: DataAdapter by Delegates.notNull()

    /**
     * The fdate of the record last shown in MoveView, sent to CommUnit.share as the shared date.
     */
    var time: String = ""

    val mainToolbar: MainToolbar by bindView(R.id.mainToolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows a zero placeholder until a presenter delivers data.
        mCv.showMoving(0, "--", "--", 0f)
        // Opens the first item (motion), which also sets `before` to a non-null value.
        onSelectItem(selectItems.first())
        // A bound device of type 1 keeps a plain SyncPresenter. Any other type gets the Q3
        // variant, built with the login user's and the equipment's fid. When nothing is bound, the
        // presenter created at construction is kept.
        if (bindPresenter.isBind()) {
            if (bindPresenter.deviceType() == 1) {
                syncPresenter = SyncPresenter(this)
            } else {
                syncPresenter = SyncPresenter.Q3SyncPresenter(this, App.loginUser.fid, App.equipment.fid)
            }
        }
    }

    override fun initView() {
        menusEvent()
        mainToolbar.setBackgroundColor(Color.TRANSPARENT)
        mainToolbar.mLeftImg.setImageResource(R.drawable.ico_refresh)
        mainToolbar.mRightImg.setImageResource(R.drawable.ico_menu)
        adapter = DataAdapter(this)
        RecyclerViewHelp.layoutManager(mRecPage, RecyclerView.HORIZONTAL)
        mRecPage.adapter = adapter
        mTabLayout.setViewPager(mRecPage)
        // The snap helper pages the RecyclerView one item at a time. Each settled page selects the
        // same tab, and that fires onItemSelect to update MoveView.
        val helper = PagerSnapHelper()
        helper.onPageListener = object : PagerSnapHelper.OnPageListener {
            override fun onPageScrolled(position: Int) {
                mTabLayout.select(position)
            }
        }
        helper.attachToRecyclerView(mRecPage)
    }

    override fun initListener() {
        setSupportActionBar(toolbar)
        slidingMenu.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerSlide(menu: View, slideOffset: Float) {
                // Slides the content left by the visible drawer width; for example, slideOffset
                // 0.5 with a 300px menu gives translationX -150.
                mContent.translationX = -slideOffset * (menu.measuredWidth)
            }
        })


        mainToolbar.mLeft.setOnClickListener {
            onSync(before!!)
        }

        mainToolbar.mRight.setOnClickListener {
            slidingMenu.openDrawer(Gravity.RIGHT)
        }

        mainToolbar.onSegmentListener = { isDevice, childView ->
            bindPresenter.isBind()
        }

        selectItems.forEach {
            it.setOnClickListener {

                // The tag must parse as an integer; any other text throws NumberFormatException
                // here.
                val tag = it.tag as String
                index = tag.toInt()
                onSelectItem(it as SelectItem)

            }
        }

        mCv.onScrollChangeListener = object : MoveView.OnScrollChangeListener {
            override fun onChange(isUp: Boolean) {
                // Up steps back and down steps forward, with wrap-around. From index 0, up gives
                // menuIndex(-1) → -1 → 2, which opens heart.
                onSelectItem(selectItems[if (isUp) menuIndex(-1) else menuIndex(1)])
            }
        }


        mCv.btn.setOnClickListener {
            onSync(before!!)
        }


        mTabLayout.onTabSelectListener = object : TabLayout.OnTabSelectListener {
            override fun onItemSelect(position: Int) {
                // Only motion and sleep pages drive MoveView here; heart mode sets its display in
                // onHeartList and onSyncHeart.
                when (before!!.id) {
                    R.id.yd_item -> {
                        val motion = adapter.getItem(position) as Motion
                        time = motion.fdate!!
                        mCv.moving(motion)
                    }
                    R.id.sm_item -> {
                        val sleep = adapter.getItem(position) as Sleep
                        time = sleep.fdate!!
                        mCv.sleep(sleep)
                    }
                }

                // Scrolls the pager when a tab is tapped, so both stay on the same position.
                mRecPage.smoothScrollToPosition(position)

            }
        }

        findViewById<View>(R.id.btn_target).setOnClickListener {
            when (before!!.id) {
                R.id.xl_item -> {
                    // Heart settings open only for users tagged "Q3"; for others the tap does
                    // nothing.
                    if ("Q3" != App.loginUser.ftag) return@setOnClickListener
                    AnkoInternals.internalStartActivity(this, HeartSetActivity::class.java, arrayOf())
                }
                R.id.yd_item -> {
                    AnkoInternals.internalStartActivity(this, TargetActivity::class.java,
                            arrayOf("tag" to TargetActivity.MOTION_MODEL))
                }
                R.id.sm_item -> {
                    AnkoInternals.internalStartActivity(this, TargetActivity::class.java,
                            arrayOf("tag" to TargetActivity.SLEEP_MODEL))
                }
            }
        }


    }


    /**
     * Cancels any running animation first, then applies the mode's theme color to the background
     * and tabs and its accent color to MoveView's arc.
     */
    private fun itemSelector(@ColorRes themeColor: Int, @ColorRes arcColor: Int) {
        AnimationUtil.cancelAnimator()
        mContent.setBackgroundColor(getColors(this, themeColor))
        mTabLayout.setSelectColor(getColors(this, themeColor))
        mCv.setArcColor(getColors(this, arcColor))
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onDestroy() {
        // Unregisters from the bus and closes the BLE link. Errors are caught and printed, so
        // super.onDestroy still runs.
        try {
            App.bus.unregister(this)
            App.bleManager.closeConnect()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }


    override fun onBind(success: Boolean) {
        if (success) {
            // After a successful bind the user has to log in again. The dialog can't be cancelled,
            // and its button logs out, opens login and clears the activity stack.
            AlertDialog(this).builder().setMsg("绑定成功,请重新登录")
                    .setCancelable(false)
                    .setNegativeButton("确定") {
                        App.exitLogin()
                        AnkoInternals.internalStartActivity(this, LoginActivity::class.java, arrayOf())
                        ActivityUtils.clear()
                    }.show()
        }
    }

    fun menusEvent() {
        recMenus.adapter = menuAdapter
        RecyclerViewHelp.layoutManager(recMenus, RecyclerView.VERTICAL, false)

    }

    /**
     * Moves index by i and wraps it into 0..size-1; from 2, +1 gives 3, which equals size, so
     * index becomes 0.
     */
    fun menuIndex(i: Int): Int {
        index += i

        if (index == selectItems.size) {
            index = 0
        } else if (index < 0) {
            index = selectItems.size - 1
        }
        return index
    }

    fun onSelectItem(view: SelectItem) {
        // Runs first so `before` already points at the new item when later handlers read it.
        openItem(view)
        when (view.id) {
            R.id.yd_item -> {
                getMotions()
                mainToolbar.mLeft.visibility = View.VISIBLE
                findViewById<View>(R.id.btn_target).visibility = View.VISIBLE

            }
            R.id.sm_item -> {
                mainToolbar.mLeft.visibility = View.VISIBLE
                findViewById<View>(R.id.btn_target).visibility = View.VISIBLE
                getSleeps()
            }
            R.id.xl_item -> {
                mainToolbar.mLeft.visibility = View.GONE
                // For non-Q3 users the target button is hidden in heart mode. Q3 users keep
                // whatever visibility it had before.
                if ("Q3" != App.loginUser.ftag)
                    findViewById<View>(R.id.btn_target).visibility = View.GONE
                getHearts()
            }
        }

    }

    override
    fun showDialogWith(type: Int) {
        // Dispatches on the dialog type. Search, bind and heart dialogs are stored in dialog2,
        // while sync uses the base class loading dialog.
        if (type == Const.DialogType.type_search) {
            val dialog = SearchDialog(this)
            dialog.searching()
            dialog.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (view.id == R.id.btn_search) {
                        // The search button starts a connection through syncPresenter; any other
                        // click closes the dialog.
                        syncPresenter.connect()
                    } else
                        dialog.dismiss()
                }
            })
            dialog2 = dialog
            dialog2?.show()
        } else if (type == Const.DialogType.type_bind) {
            val dialog = SearchDialog(this)
            dialog.bindStyle()
            dialog.searching()
            dialog.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    if (v.id == R.id.btn_search) {
                        bindPresenter.q2Bind()

                    } else {
                        // Cancels the pending bind before closing, so the presenter stops the
                        // attempt.
                        bindPresenter.q2Cancel()
                        dialog.dismiss()
                    }

                }
            })
            dialog2 = dialog
            dialog2?.show()
        } else if (type == Const.DialogType.type_select_bind) {
            // Asks whether to bind. "绑定" opens a SelectDialog whose search callback starts q2Bind,
            // and "取消" does nothing.
            AlertDialog(context()).builder().setNegativeButton("绑定") {
                val dialog = SelectDialog(this)
                dialog.onListener = object : SelectDialog.OnSearchListener {
                    override fun search() {
                        bindPresenter.q2Bind()

                    }

                }
                dialog.show()
            }.setPositiveButton("取消") {
                // 取消
            }
                    .setMsg("此功能需要绑定运动手环后使用~是否绑定手环?").show()
        } else if (type == Const.DialogType.type_sync) {
            showDialog("获取中..")
            dialog?.setCanceledOnTouchOutside(false)
        } else if (type == Const.DialogType.type_heart) {
            val dialog = HeartDialog(this)
            // Sizes the heart dialog from the pager's measured height and puts MoveView into its
            // measuring animation before showing.
            dialog.create(mRecPage.measuredHeight)
            dialog.setCanceledOnTouchOutside(false)
            dialog2 = dialog
            mCv.startHeart(null)
            dialog2?.show()
        }
    }

    override fun timeOut(type: Int) {
        // A search or bind timeout only stops the searching state, and the dialog stays open. A
        // heart timeout closes it and resets MoveView to 0 and "--".
        if (type == Const.DialogType.type_search || type == Const.DialogType.type_bind) {
            (dialog2 as? SearchDialog)?.stop()
        } else if (type == Const.DialogType.type_load)
            dismissDialog()
        else if (type == Const.DialogType.type_heart) {
            dialog2?.dismiss()
            mCv.showEndHeart(0, "--")
        }
    }

    /**
     * Load and sync use the base loading dialog, heart also resets MoveView, and every other type
     * closes dialog2.
     */
    override fun dismiss(type: Int) {
        if (type == Const.DialogType.type_load || type == Const.DialogType.type_sync)
            dismissDialog()
        else if (type == Const.DialogType.type_heart) {
            mCv.showEndHeart(0, "--")
            dialog2?.dismiss()
        } else
            dialog2?.dismiss()
    }

    private fun getMotions() {
        mainToolbar.isShowSelect(true)
        // Asks for motion records with 0 as the first argument and today's date in yyyy_MM_dd
        // format.
        motionPresenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
    }

    override fun onMotionList(list: List<Motion>) {
        itemSelector(R.color.theme, R.color.theme_click)
        adapter.data.clear()
        adapter.setMotion(list)
        // Puts off the tab re-selection to a later main-thread pass through a 1ns timer. The sleep
        // and heart handlers select at once instead.
        Observable.timer(1, TimeUnit.NANOSECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mTabLayout.select(mTabLayout.currentItem)
                })
    }

    private fun getSleeps() {
        mainToolbar.isShowSelect(false)
        sleepPresenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
    }

    override fun onSleepList(list: List<Sleep>) {
        itemSelector(R.color.theme_sm, R.color.theme_sm_click)
        adapter.data.clear()
        adapter.setSleep(list)
        mTabLayout.select(mTabLayout.currentItem)
    }

    override fun onHeartList(list: List<Heart>) {
        itemSelector(R.color.theme_heart, R.color.theme_heart_click)
        adapter.data.clear()
        adapter.setHeart(list)
        mTabLayout.select(mTabLayout.currentItem)

        // Reads the adapter item at position 6, so setHeart must leave at least seven items or
        // this throws.
        val heart = adapter.getItem(6) as Heart
        time = heart.fdate
        val rateText = heart.latestResult().get(1)
        // Takes the number before "次" in the second latestResult entry, so "72次" gives 72. Text
        // without "次" makes indexOf return -1, and substring throws.
        mCv.showEndHeart(rateText.substring(0, rateText.indexOf("次")).toInt(), heart.latestResult().get(2))
    }

    private fun getHearts() {
        mainToolbar.isShowSelect(false)
        heartPresenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
    }

    override fun onSyncMoving(motion: Motion) {
        // Hands the synced motion record to the motion presenter's requestSync.
        motionPresenter.requestSync(motion)
    }

    override fun onSyncSleep(sleep: Sleep) {
        sleepPresenter.requestSync(sleep)
    }

    override fun onSyncHeart(heart: Heart) {
        // Shows the measured rate at once with a fixed status text, before the presenter handles
        // the record.
        mCv.showEndHeart(heart.heart, "心率正常")
        heartPresenter.requestSync(heart)
    }


    /**
     * 点击事件
     */
    @SuppressLint("NewApi")
    fun onSync(view: SelectItem) {
        // Without a bound device, sync taps are ignored.
        if (!bindPresenter.isBind()) {
            return
        }
        when (view.id) {
            R.id.yd_item -> {

                syncPresenter.syncMoving()

            }
            R.id.sm_item -> {

                syncPresenter.syncSleep()

            }
            else -> {
                // Any item other than motion or sleep, which here means heart, triggers a heart
                // sync.
                syncPresenter.syncHeart()
            }
        }
    }

    /**
     * Built at construction so it is never unset; onCreate may replace it with a device-specific
     * presenter.
     */
    internal var syncPresenter: SyncPresenter = SyncPresenter(this)

    /**
     * Lazy, so App.equipment.fid is read on first use rather than when the activity is
     * constructed.
     */
    private val bindPresenter: BindPresenter by lazy { BindPresenter(this) }
    private val motionPresenter by lazy { MotionPresenter(App.equipment.fid, this) }
    private val sleepPresenter: SleepPresenter by lazy { SleepPresenter(App.equipment.fid, this) }

    private val heartPresenter: HeartPresenter by lazy { HeartPresenter(App.equipment.fid, this) }

    /**
     * Closes the previously open item, opens the current one and records it as `before`.
     */
    private fun openItem(current: SelectItem): Boolean {
        val same = current == before

        before?.isOpen = false
        current.isOpen = true
        before = current
        return same
    }


    /**
     * The history button opens the history screen for the open mode, passing the equipment fid.
     * Any other view shares the current mode's data, for Q3 users only.
     */
    fun onClick(view: View) {
        if (view.id == R.id.btn_lsjl) {
            val intent = Intent()
            val clazz = when (before!!.id) {
                R.id.yd_item -> MotionHistoryActivity::class.java
                R.id.sm_item -> SleepHistoryActivity::class.java
                else -> HeartHistoryActivity::class.java
            }
            intent.setClass(this, clazz)
            intent.putExtra("fid", App.equipment.fid)

            startActivity(intent)

        } else {

            if ("Q3" != App.loginUser.ftag) return

            // The head codes "1", "2" and "3" mark motion, sleep and heart, and are passed with
            // the title and `time` to CommUnit.share.
            var title = ""
            var head = ""
            when (before!!.id) {
                R.id.yd_item -> {
                    title = "我的运动数据"
                    head = "1"
                }
                R.id.sm_item -> {
                    title = "我的睡眠数据"
                    head = "2"
                }
                R.id.xl_item -> {
                    title = "我的心率数据"
                    head = "3"
                }
            }

            CommUnit.share(this, title, head, time)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the toolbar's bind state on every resume, since binding can change in other
        // screens.
        mainToolbar.select(App.isBind())
        if ("Q3" == App.loginUser.ftag) {
            // The alarm service and the share button exist only for Q3 users. Both are checked
            // again on every resume, so the service starts or stops to match the current user.
            startService(Intent(applicationContext, AlarmService::class.java))
            findViewById<View>(R.id.btn_share).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.btn_share).visibility = View.GONE
            stopService(Intent(applicationContext, AlarmService::class.java))
        }
    }


    override fun onBackPressed() {
        // An open drawer is closed first, and the press goes no further.
        if (slidingMenu.isDrawerOpen(Gravity.RIGHT)) {
            slidingMenu.closeDrawer(Gravity.RIGHT)
            return
        }
        // The first press shows a toast. A press that CommUnit.isFastClick(1000L) accepts as a
        // quick second press exits.
        if (!CommUnit.isFastClick(1000L))
            toast("再按一次返回键退出程序")
        else
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to UMShareAPI, so share flows started here can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Lazy adapter for the drawer menu list, attached in menusEvent during initView.
     */
    val menuAdapter: MenuAdapter by lazy { MenuAdapter() }


    /**
     * The layout resource this activity hands to BaseActivity.
     */
    override val layout: Int = R.layout.activity_main


}
