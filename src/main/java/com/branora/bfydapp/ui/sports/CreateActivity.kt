/*
 * Collects a step challenge's settings into a Bean and passes it to CreatePresenter when the
 * toolbar's right action is tapped. onCreate registers with App.bus, and initDate then fills in
 * defaults from today's date and the intent's isSimple flag. A simple challenge with no preset
 * opponent, and every group challenge, opens SelectPeopleFragment over the content. Chosen people
 * and typed text come back as bus events to onSelect and onInputResult, while the date and number
 * dialogs write into the Bean directly. create checks the dates before the presenter is called,
 * and the no-argument onCreate shows a toast and closes the screen.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.InputData
import com.branora.bfydapp.dialog.DatePicker
import com.branora.bfydapp.dialog.NumberPicker
import com.branora.bfydapp.ui.InputActivity
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.comm.BaseActivity
import com.branora.comm.BaseFragment
import com.branora.comm.util.DateUtil
import com.branora.comm.util.NumberUtil
import com.branora.comm.view.ItemView
import com.branora.comm.view.RoundImageView
import com.branora.util.AnkoInternals
import com.branora.util.App
import com.branora.util.CommUnit
import com.branora.util.ImageUtil
import com.squareup.otto.Subscribe
import kotterknife.bindView
import java.util.Date
import java.util.UUID
import kotlin.properties.Delegates

class CreateActivity : BaseActivity(), CreateView {

    internal var datePicker: DatePicker? = null
    val mItemRightImg2: RoundImageView by bindView(R.id.item_right_img2)
    val mItemRightImg1: RoundImageView by bindView(R.id.item_right_img1)
    val mItemIcon: RoundImageView by bindView(R.id.item_icon)
    val mRTitle: ItemView by bindView(R.id.r_title)
    val mItemDetail: TextView by bindView(R.id.item_detail)
    val mRStartTime: ItemView by bindView(R.id.r_start_time)
    val mREndTime: ItemView by bindView(R.id.r_end_time)
    val mItemDesc: ItemView by bindView(R.id.challenge_desc)
    val mRbStep: RadioButton by bindView(R.id.img_step)
    val mRbDay: RadioButton by bindView(R.id.img_day)
    val mTvStorardStep: TextView by bindView(R.id.tv_storard_step)
    val mTxtDesc: TextView by bindView(R.id.txt_desc)

    /**
     * Reading this before initDate runs throws IllegalStateException, so every click and bus
     * handler relies on onCreate having called initDate first.
     */
    internal var bean: Bean by Delegates.notNull()
    internal var isSimple: Boolean = false
    internal var simpleUser: Charts? = null
    override val layout: Int = R.layout.activity_create

    val createPresenter: CreatePresenter by lazy { CreatePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets the SelectUser and InputData events reach the @Subscribe methods; it
        // is undone in onDestroy.
        App.bus.register(this)
        initDate()
    }

    /**
     * CreateView callback from the presenter; it shows a toast and finishes the activity.
     */
    override fun onCreate() {
        toast("创建成功 ")
        finish()
    }

    /**
     * The Bean keeps dates as yyyy-MM-dd, which create parses, while the rows show yyyy/MM/dd.
     * Both dates default to today, and rank type "1" matches the cumulative-steps row.
     */
    protected fun initDate() {
        bean = Bean()
        bean.userId = App.loginUser.fid
        bean.fcbegintime = DateUtil.dateFormat("yyyy-MM-dd", Date())
        bean.fcranktype = "1"
        mRStartTime.detailText = DateUtil.dateFormat("yyyy/MM/dd", Date())
        bean.fcendtime = DateUtil.dateFormat("yyyy-MM-dd", Date())
        mREndTime.detailText = DateUtil.dateFormat("yyyy/MM/dd", Date())
        // A missing extra counts as a simple challenge because the default is true.
        isSimple = intent.getBooleanExtra("isSimple", true)
        simpleUser = intent.getParcelableExtra("simpleUser")
        if (isSimple) {
            mTxtDesc.text = "*竞赛从开始日期00:00开始，于结束日期24:00结束"
            bean.fctype = "1"
            mRTitle.visibility = View.GONE
            mItemDesc.visibility = View.GONE
            // The first opening of the picker is not put on the back stack.
            if (simpleUser == null)
                replace(android.R.id.content, SelectPeopleFragment.instance(isSimple, false), false)
            else {
                mItemDetail.text = simpleUser!!.fnickname
                // Simple mode stores the single opponent's uid; a null fuid or fpic throws here.
                bean.fauid = simpleUser!!.fuid!!
                ImageUtil.load(simpleUser!!.fpic!!, mItemIcon, R.drawable.ico_mrtx)
            }
        } else {
            // Group mode keeps the title and description rows visible, since only simple mode
            // hides them.
            bean.fctype = "2"
            mTxtDesc.text = "*竞赛从开始日期00:00开始，于结束日期24:00结束\n参与上限500人"
            replace(android.R.id.content, SelectPeopleFragment.instance(isSimple, false), false)
        }
    }

    override fun initView() {
        toolbar?.setBack()
        toolbar?.setTitleText("创建挑战")
        toolbar?.rightText()?.text = "创建"
        toolbar?.right()?.setOnClickListener {
            create()
        }
        mRTitle.detailText().hint = "20字以内"
        // Every listed row id is routed to onClick.
        setViewClick(View.OnClickListener { onClick(it) },
                R.id.r_create_person,
                R.id.r_title,
                R.id.r_start_time,
                R.id.r_end_time,
                R.id.r_add_up_step,
                R.id.r_storard_day,
                R.id.challenge_desc)
    }

    /**
     * The checks run in order: a start before today is rejected first. A start that is later than
     * the end, which defaults to today, then hits the second toast.
     */
    fun create() {
        if (CommUnit.isBeforeDay(bean.fcbegintime!!, "yyyy-MM-dd")) {
            toast("开始日期不能小于今天")
            return
        }
        if (DateUtil.isAfter(bean.fcbegintime, bean.fcendtime, "yyyy-MM-dd")) {
            toast("结束日期不能小于开始日期")
            return
        }
        createPresenter.create(bean)
    }

    /**
     * A random UUID names each back stack entry, so repeated openings never share a name.
     */
    fun replace(containerId: Int, fragment: BaseFragment, addToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.east_in, R.anim.east_out)
        fragmentTransaction.replace(containerId, fragment)
        if (addToBackStack)
            fragmentTransaction.addToBackStack(UUID.randomUUID().toString())
        fragmentTransaction.commit()
    }

    fun onClick(view: View) {
        when (view.id) {
            // Reopening from the form adds to the back stack, so back returns to the form instead
            // of leaving it.
            R.id.r_create_person//选择人
            -> replace(android.R.id.content, SelectPeopleFragment.instance(isSimple, true), true)
            // The current title is passed under the key "date". The edited text returns over the
            // bus to onInputResult as INPUT_CHALLENGE_TITLE.
            R.id.r_title//选择名称
            -> AnkoInternals.internalStartActivity(this, InputActivity::class.java,
                    arrayOf("date" to InputData(InputActivity.INPUT_CHALLENGE_TITLE, "竞赛名称", "输入竞赛名称(20字以内)", mRTitle.getDetailText())))
            R.id.r_start_time//开始日期
            -> {
                // A new picker is built on each tap. Its callback writes both formats, so month 3
                // and day 5 become "03" and "05" in each string.
                datePicker = DatePicker(
                        this, DateUtil.getTime(DateUtil.date(Date(), 10, 0, 0), 1))
                datePicker?.initView()
                datePicker?.setOnResultListener { year, month, day ->
                    mRStartTime.detailText = String.format("%d/%02d/%02d", year, month, day)
                    bean.fcbegintime = String.format("%d-%02d-%02d", year, month, day)
                }
                // Preselects the date already stored in the Bean, not today.
                datePicker?.setCurrent(bean.fcbegintime)
                datePicker?.show()
            }
            R.id.r_end_time//结束日期
            -> {
                datePicker = DatePicker(
                        this, DateUtil.getTime(DateUtil.date(Date(), 10, 0, 0), 1))
                datePicker?.initView()
                datePicker?.setOnResultListener { year, month, day ->
                    mREndTime.detailText = String.format("%d/%02d/%02d", year, month, day)
                    bean.fcendtime = String.format("%d-%02d-%02d", year, month, day)
                }
                datePicker?.setCurrent(bean.fcendtime)
                datePicker?.show()
            }
            R.id.r_add_up_step//累计步数
            -> {
                // The radio buttons are set by hand from the row clicks, keeping exactly one
                // checked.
                mRbStep.isChecked = true
                mRbDay.isChecked = false
                bean.fcranktype = "1"
            }
            R.id.r_storard_day//达标每日步数
            -> {
                mRbStep.isChecked = false
                mRbDay.isChecked = true
                // The rank type becomes "2" as soon as the row is tapped, whether or not a value
                // is then chosen in the dialog.
                bean.fcranktype = "2"
                var dialog = NumberPicker(this)
                dialog.initView()
                dialog.setOnResultListener(object : NumberPicker.OnResultListener {
                    override fun result(value: Int) {
                        // The limit is kept as a string. Because the Bean starts at "2000", the
                        // first opening preselects 2000.
                        bean.fclimit = "" + value
                        mTvStorardStep.text = String.format("每日完成%d步即+1", value)
                    }
                })
                dialog.setAdapter(1000, 10000, 1000, "步")
                dialog.setCurrent(NumberUtil.toInt(bean.fclimit, 1000))
                dialog.show()
            }
            R.id.challenge_desc -> {
                AnkoInternals.internalStartActivity(this, InputActivity::class.java,
                        arrayOf("date" to InputData(InputActivity.INPUT_CHALLENGE_DESC, "竞赛说明", "输入竞赛说明(120字以内)", mItemDesc.getDetailText())))
            }
        }
    }

    @Subscribe
    fun onSelect(select: SelectPeopleFragment.SelectUser) {
        // fauid is rebuilt from empty on every selection. For users with ids a, b and c, index 0
        // with count 3 appends "a,", and index 2 appends "c" with no comma, giving "a,b,c".
        var count = select.much.size
        bean.fauid = ""
        select.much.forEachIndexed { index, it ->
            mItemDetail.text = ".."
            // ids are joined with commas, no trailing comma after the last one
            bean.fauid = (bean.fauid + it.fid + if (count <= index + 1) "" else ",")
            // Only index 0 replaces the ".." text, so with two or more users the detail row ends
            // as "..". The second user's picture goes to mItemRightImg1, and the third and later
            // users all load into mItemRightImg2, each overwriting the previous one.
            if (0 == index) {
                mItemDetail.text = it.fnickname
                ImageUtil.load(it.fpic!!, mItemIcon, R.drawable.ico_mrtx)
            } else {
                var image = if (1 == index) mItemRightImg1 else mItemRightImg2
                ImageUtil.load(it.fpic!!, image, R.drawable.ico_mrtx)
            }
        }
    }

    @Subscribe
    fun onInputResult(inputData: InputData) {
        // Input types other than the title and description are ignored.
        if (inputData.type == InputActivity.INPUT_CHALLENGE_TITLE) {
            mRTitle.detailText = inputData.value
            bean.fcname = inputData.value
        } else if (inputData.type == InputActivity.INPUT_CHALLENGE_DESC) {
            mItemDesc.detailText = inputData.value
            bean.fcdesc = inputData.value
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        App.bus.unregister(this)
    }

    /**
     * Request fields are all strings. fctype is "1" for simple and "2" for group, fcranktype is
     * "1" for cumulative steps and "2" for a daily target, and fauid holds comma-joined user ids.
     */
    class Bean {
        var userId: String? = null
        var fauid: String = ""
        var fctype: String? = null
        var fcname: String? = null
        var fclimit: String = "2000"
        var fcranktype: String? = null
        var fcbegintime: String? = null
        var fcendtime: String? = null
        var fcdesc: String? = null
    }
}
