package com.branora.bfydapp.ui.sports.bean

import com.branora.comm.util.NumberUtil

/**
 * Every field except fstepsNumber is non-null and defaults to an empty string.
 */
class Challenge {
    /**
     * "fsid": 榜单id
     */
     var fsid:String= ""

    /**
     *"fuid": 用户id
     */
     var fuid:String= ""

    /**
     *"fnickname": 昵称
     */
     var fnickname:String= ""

    /*”fname”: 姓名 */
     var fname:String= ""

    /*”fpic”: 头像地址 */
     var fpic:String= ""

    /*”franktype”: 0, */
     var franktype:String= ""

    /*”fbegintime”: ”2018-10-25 00:00:00”,*/
     var fbegintime:String= ""

    /*”fendtime”: ”2018-10-30 00:00:00”,  */
     var fendtime:String= ""

    /*”fdesc”: ”我要步数排名第一，谁也别用跟我了”,  */
     var fdesc:String= ""

    /*”fiscreate”: 0,个人吼吼去接挑战赛*/
     var fiscreate:String= ""

    /*”fstep”: 2524, */
     var fstepsNumber:String?= ""

    /*”fhis”: ”获得30几枚金牌哦”,   */
     var fhis:String= ""

    /*”linkNum”: ”100”,*/
     var linkNum:String= ""

     var fcname:String= ""

    /**
     * "flimit": 0, //0:无惩罚，1：有惩罚，2：好友将要去惩罚3：好友已完成惩罚
     *  1.如果是技术吼吼，返回0
     *  2.好友挑战，返回2，说明好友接了我的吼吼，但是自己还没完成
     *  3.好友挑战，返回3，说明好友接了我的吼吼，说明好友已经完成，奖励已拿到
     */
     var flimit:String= ""
    /**
     * "peopleCount ": ”100”,       //派发吼吼标签人数
     */
     var peopleCount:String= ""

    var futime:String= ""
    var frienddesc:String= ""

    /**
     * 是否为好友        1是 0否
     */
    var isFriend:String= ""
    /**
     * fstepsNumber may be null, so it goes through NumberUtil instead of being parsed directly.
     */
    fun getStepNumber(): Int {
        return NumberUtil.toInt(fstepsNumber);
    }
}
