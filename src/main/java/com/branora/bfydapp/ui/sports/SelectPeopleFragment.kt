/*
 * Lets the user pick friends for a single or multi-person challenge and returns the choice through
 * App.bus. initView reads the mode from the arguments, binds SelectFriendAdapter to mFriends and
 * asks FriendPresenter for the first page, which arrives in onList. Each tap toggles a friend in
 * selectFriend. In single mode the first tap posts a SelectUser and closes the screen, while multi
 * mode waits for the toolbar confirm button. Closing removes the fragment and pops the back stack.
 */
package com.branora.bfydapp.ui.sports

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.branora.bfydapp.R
import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.present.FriendPresenter
import com.branora.bfydapp.present.FriendView
import com.branora.bfydapp.ui.sports.adapter.SelectFriendAdapter
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.bfydapp.widget.MyToolbar
import com.branora.comm.BaseAdapter
import com.branora.comm.BaseFragment
import com.branora.util.App
import com.branora.util.RecyclerViewHelp
import kotlin.properties.Delegates

class SelectPeopleFragment : BaseFragment(), FriendView
{
    internal var isSimple = false

    internal var isBack = false

    companion object
    {

        // Both flags go into the arguments bundle so initView can read them back; a missing key
        // reads as true there.
        fun instance(isSimple: Boolean, isBack: Boolean): SelectPeopleFragment
        {
            val fragment = SelectPeopleFragment()
            val bundle: Bundle = Bundle()
            bundle.putBoolean("isSimple", isSimple)
            bundle.putBoolean("isBack", isBack)
            fragment.arguments = bundle
            return fragment
        }
    }

    override val layoutId = R.layout.activity_select_people

    internal var mFriends: MutableList<Charts> = ArrayList()

    internal var mAdapter: SelectFriendAdapter by Delegates.notNull()

    internal var selectFriend: MutableList<Charts> = ArrayList()

    override fun toast(msg: String, duration: Int)
    {
        toast(msg)
    }

    override fun initView()
    {
        // arguments!! throws when the fragment was created without an arguments bundle, as
        // instance always sets one.
        isSimple = arguments!!.getBoolean("isSimple", true)
        isBack = arguments!!.getBoolean("isBack", true)
        toolbar.setBack()
        toolbar.setTitleText("选择好友")
        toolbar.rightText().text = "确定"
        mAdapter = SelectFriendAdapter(mFriends)
        mRecPeoples.adapter = mAdapter
        RecyclerViewHelp.layoutManager(mRecPeoples)
        initListener()
        // Always asks for the first page: start 0 and Const.PAGE_SIZE entries.
        friendPresent.friendList(App.loginUser.fid, 0,Const.PAGE_SIZE)
    }

    override fun onList(list: List<Charts>)
    {
        // Appends rather than replaces, so each delivered list grows mFriends.
        mFriends.addAll(list)
        mAdapter.notifyDataSetChanged()
    }


    // These lazy lookups need rootView to be set at first access, which happens in initView.
    val toolbar: MyToolbar by lazy { rootView!!.findViewById(R.id.toolbar) as MyToolbar }

    val mRecPeoples: RecyclerView by lazy { rootView!!.findViewById(R.id.rec_peoples) as RecyclerView }

    protected fun initListener()
    {
        toolbar.right().setOnClickListener({

            // Confirm rules: nothing selected shows a toast, and in multi mode one friend is not
            // enough. With two or more, for example [A, B], the list is posted and the page
            // closes.
            if (selectFriend.isEmpty())
            {
                toast("请选择好友")
                return@setOnClickListener
            }

            if (!isSimple && selectFriend.size < 2)
            {
                toast("多人挑战至少选择二人")
                return@setOnClickListener
            }

            App.bus.post(SelectUser(isSimple, selectFriend))
            popupStack()
        })

        mAdapter.onItemClickListener = object : BaseAdapter.OnItemClickListener<SelectFriendAdapter.ViewHolder>
                                        {
                                            override fun onItemClick(position: Int, viewHolder: SelectFriendAdapter.ViewHolder)
                                            {
                                                val charts = mFriends[position]
                                                // Selection state is read from the view holder and
                                                // mirrored into charts.isAdd and selectFriend; for
                                                // example, tapping a selected row again removes it
                                                // from both.
                                                val select: Boolean = viewHolder.isSelect
                                                charts.isAdd = !select

                                                if (select) selectFriend.remove(charts)
                                                else selectFriend.add(charts)

                                                viewHolder.isSelect = !select

                                                // In single mode the first tap posts selectFriend
                                                // and closes the screen without any confirm tap.
                                                if (isSimple)
                                                {
                                                    popupStack()
                                                    App.bus.post(SelectUser(true, selectFriend))
                                                }
                                            }
                                        }
    }

    private fun popupStack()
    {
        // Removes this fragment explicitly and then pops the back stack entry.
        fragmentManager!!.beginTransaction().remove(this).commit()
        fragmentManager!!.popBackStack()
    }

    val friendPresent by lazy { FriendPresenter(this) }

    // The posted list is the fragment's selectFriend itself, passed by reference.
    inner class SelectUser internal constructor(// 是否是单人挑战
            var isSimple: Boolean,
            var much: List<Charts>)

}
