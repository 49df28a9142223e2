/*
 * Callbacks SportMainPresenter invokes on the main thread for rankings, challenges and paging.
 */
package com.branora.bfydapp.ui.sports

import com.branora.bfydapp.ui.sports.bean.CarryOut
import com.branora.bfydapp.ui.sports.bean.Charts
import com.branora.library.mvp.IView

interface SportMainView : IView
{

    // Called first for every challenge response or error.
    fun onComplete()

    fun noMore()

    fun onEmpty()

    // 添加更多好友的提示
    fun addMoreFriend()

    // 完成排名
    fun onChartList(charts: List<Charts>)

    // 完成挑战列表
    fun onChallengeList(challenges: List<CarryOut>)

}
