/*
 * Shows one friend's motion, sleep or heart records, loaded with the friend id taken from the
 * intent. Tapping or scrolling among the three SelectItem views calls onSelectItem, which opens
 * that item and asks the matching presenter for today's list. The presenter answers through
 * onMotionList, onSleepList or onHeartList, which recolor the screen, refill the DataAdapter and
 * reselect the current tab. Selecting a tab scrolls the horizontal RecyclerView and draws that
 * page's record into the MoveView, casting it by the category held in before. Swiping pages
 * selects the matching tab through the snap helper.
 */
package com.branora.bfydapp.ui.friend

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.branora.bfydapp.R
import com.branora.bfydapp.adapter.DataAdapter
import com.branora.bfydapp.bean.Heart
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.Sleep
import com.branora.bfydapp.ui.main.HeartHistoryActivity
import com.branora.bfydapp.ui.main.MotionHistoryActivity
import com.branora.bfydapp.ui.main.SleepHistoryActivity
import com.branora.bfydapp.ui.main.model.HeartPresenter
import com.branora.bfydapp.ui.main.model.HeartView
import com.branora.bfydapp.ui.main.model.MotionPresenter
import com.branora.bfydapp.ui.main.model.MotionView
import com.branora.bfydapp.ui.main.model.SleepPresenter
import com.branora.bfydapp.ui.main.model.SleepView
import com.branora.bfydapp.widget.MoveView
import com.branora.bfydapp.widget.SelectItem
import com.branora.bfydapp.widget.TabLayout
import com.branora.comm.BaseActivity
import com.branora.comm.util.AnimationUtil
import com.branora.library.comm.DateFormat
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.PagerSnapHelper
import com.branora.util.RecyclerViewHelp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import java.util.concurrent.TimeUnit
import kotterknife.bindView
import kotterknife.bindViews
import kotlin.properties.Delegates

class FriendRecActivity : BaseActivity()
        , MotionView
        , SleepView
        , HeartView {
    // Forwards only to the MotionView implementation of onComplete.
    override fun onComplete() {
        super<MotionView>.onComplete()
    }

    override val layout: Int = R.layout.activity_friend_data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the MoveView with placeholder values until a list arrives.
        mCv.showMoving(0,"--公里","--千卡",0f)
        // Because before is still null, openItem returns false and the first item's list is
        // requested on start.
        onSelectItem(selectItems.first())
        findViewById<View>(R.id.btn_share).visibility = View.GONE
    }

    val feid: String by lazy { intent.getStringExtra("feid") }
    val name: String? by lazy { intent.getStringExtra("name") }
    val mContent: ViewGroup by bindView(R.id.contentPanel)
    val mTabLayout: TabLayout by bindView(R.id.tab_layout)
    val mViewPager: RecyclerView by bindView(R.id.viewPager)
    // Reading this before initView assigns it throws IllegalStateException.
    internal var adapter: DataAdapter by Delegates.notNull()

    val mCv: MoveView by bindView(R.id.cv)
    val selectItems: List<SelectItem> by bindViews(R.id.yd_item, R.id.sm_item, R.id.xl_item)

    // Each presenter is built on first use with the friend id and reports back to this activity.
    private val motionPresenter: MotionPresenter by lazy {
        MotionPresenter(feid, this)
    }
    private val sleepPresenter: SleepPresenter by lazy {
        SleepPresenter(feid, this)
    }
    private val heartPresenter: HeartPresenter by lazy {
        HeartPresenter(feid, this)
    }

    // The currently open item. The tab listener reads it with !!, so a tab must not be selected
    // before an item is opened.
    internal var before: SelectItem? = null

    // Position of the open item in selectItems. Both the click handler and menuIndex update it.
    var index: Int = 0
    override fun initView() {
        toolbar?.setBackgroundColor(Color.TRANSPARENT)
        toolbar?.setBack()
        toolbar?.setTitleText(name ?: "")
        adapter = DataAdapter(this)
        findViewById<View>(R.id.btn_target).visibility = View.GONE
        RecyclerViewHelp.layoutManager(mViewPager, 0)
        mViewPager.adapter = adapter

        // The snap helper reports each settled page, which selects the same tab. That selection
        // scrolls the list and redraws the MoveView.
        val helper = PagerSnapHelper()
        helper.onPageListener = object : PagerSnapHelper.OnPageListener {
            override fun onPageScrolled(position: Int) {
                mTabLayout.select(position)
            }
        }
        helper.attachToRecyclerView(mViewPager)
    }

    // Wraps around for steps of one. With three items, index 2 plus 1 gives 3 and resets to 0,
    // while 0 minus 1 gives -1 and becomes 2.
    fun menuIndex(i: Int): Int {
        index += i
        if (index == selectItems.size) {
            index = 0
        } else if (index < 0) {
            index = selectItems.size - 1
        }
        return index
    }

    override fun initListener() {
        for (item in selectItems) {
            // Each item's tag must be a String holding its position, so that scrolling afterwards
            // continues from the clicked item.
            item.setOnClickListener { view ->
                index = Integer.parseInt(view.tag as String)
                onSelectItem(view as SelectItem)
            }
        }
        mCv.onScrollChangeListener = object : MoveView.OnScrollChangeListener {
            override fun onChange(isUp: Boolean) {
                // Scrolling up moves back one item and scrolling down moves forward, wrapping at
                // both ends.
                onSelectItem(selectItems[if (isUp) {
                    menuIndex(-1)
                } else {
                    menuIndex(1)
                }])
            }
        }
        // The history button opens the history screen for the open category and passes the friend
        // id as "fid". The other registered button only shows a toast.
        setViewClick(View.OnClickListener{ view: View->
            when(view.id) {
                R.id.btn_lsjl->{
                    when(before?.id) {
                        R.id.yd_item -> AnkoInternals.internalStartActivity(this, MotionHistoryActivity::class.java, arrayOf("fid" to feid))
                        R.id.sm_item -> AnkoInternals.internalStartActivity(this, SleepHistoryActivity::class.java, arrayOf("fid" to feid))
                        R.id.xl_item -> AnkoInternals.internalStartActivity(this, HeartHistoryActivity::class.java, arrayOf("fid" to feid))
                    }
                }
                else -> toast("敬请期待")
            }
        },R.id.btn_lsjl,R.id.btn_share)
        mTabLayout.setOnTabSelectListener(object : TabLayout.OnTabSelectListener {
            override fun onItemSelect(position: Int) {
                mViewPager.smoothScrollToPosition(position)
                // The adapter item is cast to the open category's type, so the adapter must
                // already hold that category's list. A mismatch throws ClassCastException.
                when (before!!.id) {
                    R.id.yd_item -> {
                        val motion = adapter.getItem(position) as Motion
                        mCv.moving(motion)
                    }
                    R.id.sm_item -> {
                        val sleep = adapter.getItem(position) as Sleep
                        mCv.sleep(sleep)
                    }
                    else -> {
                        val heart = adapter.getItem(position) as Heart
                        // The heart value is the text of the second latestResult() entry up to the first
                        // "次", parsed as an Int. For example, "72次" gives 72. If that entry has no
                        // "次", indexOf returns -1 and substring throws.
                        mCv.showFriendHeart(heart.latestResult()[1].substring(0,heart.latestResult()[1].indexOf("次",0,false)).toInt(),heart.latestResult()[2])
                    }
                }
            }
        })
    }

    // Stops any running animation first, then applies the category's colors to the background, tab
    // highlight and arc.
    private fun itemSelector(themeColor: Int, arcColor: Int) {
        AnimationUtil.cancelAnimator()
        mContent.setBackgroundColor(getColors(themeColor))
        mTabLayout.setSelectColor(getColors(themeColor))
        mCv.setArcColor(getColors(arcColor))

    }

    override fun onMotionList(list: List<Motion>) {

        itemSelector(R.color.theme, R.color.theme_click)
        // Old entries are cleared so pages from the previous category do not remain.
        adapter.data.clear()
        adapter.setMotion(list)
        // The tab is reselected after a one-nanosecond timer on the main thread, so it runs later
        // rather than inline as in the sleep and heart callbacks.
        Observable.timer(1, TimeUnit.NANOSECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mTabLayout.select(mTabLayout.currentItem) })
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
    }

    fun onSelectItem(view: SelectItem) {
        // Choosing the item that is already open returns early and does not reload. Otherwise the
        // list is requested from 0 for today's date formatted yyyy_MM_dd.
        if (openItem(view)) return
        when (view.id) {
            R.id.yd_item -> motionPresenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
            R.id.sm_item -> sleepPresenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
            R.id.xl_item -> heartPresenter.list(0, DateFormat.format(Date(), DateFormat.yyyy_MM_dd))
        }
    }

    // Closes the previous item, opens the current one and records it. Returns true when it was
    // already the open item.
    private fun openItem(current: SelectItem): Boolean {
        val same = current == before
        before?.setOpen(false)
        current.setOpen(true)
        before = current
        return same
    }
}
