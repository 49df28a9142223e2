package com.branora.bfydapp.ui.sports.bean

import com.branora.comm.util.NumberUtil

/**
 * 吼吼 实体
 */
class CarryOut {
    /**
     * fid : 吼吼id
     * fname : 姓名
     * fcuid : 个人发起，uid，挑战赛是个人id或技术id
     * ftype : 0(0广场吼吼，1挑战赛)
     * flimit : 0(失败惩罚)
     * franktype : 0(排名类型0总排名，1男生，2女生)
     * fbegintime : 2018-12-25 00:00:00
     * fendtime: 2018-12-25 00:00:00
     * fdesc : 描述
     * fight_date : 2018-12-25 00:00:00(约战时间)
     * ftitle : 标题
     */
    var fid: String = ""
    var fname: String = ""
    var fcuid: String = ""
    /**
     * Kept as the raw text. Callers read the parsed number through getFtype(), where 0 means
     * square shout and 1 means challenge.
     */
    private var ftype: String = ""
    var flimit: String = ""
    private var franktype: String = ""
    var fbegintime: String = ""
    var fendtime: String = ""
    var fdesc: String = ""
    var fight_date: String = ""
    var ftitle: String = ""
    var headPic: String = ""

    /**
     * 0：左方(主动方)赢，1：右方赢，2：平手：leftStr:+11200  rightStr:-5800
     */
    var leftStr: String = ""
    /**
     * Paired with leftStr, for example leftStr "+11200" and rightStr "-5800". The signs are kept
     * as part of the text.
     */
    var rightStr: String = ""

    /**
     * 约战时间
     */
    var fightDate: String = ""

    /**
     * 胜利类型：0：左方(主动方)赢，1：右方(被挑战方)赢，2：平手
     */
    var winType: String = ""

    /**
     * 0广场吼吼，1挑战赛
     */
    fun getFtype(): Int {
        return NumberUtil.toInt(ftype)
    }

    /**
     * Takes the text form, so any value is stored as it is and only converted when getFtype() is
     * called.
     */
    fun setFtype(ftype: String) {
        this.ftype = ftype
    }

    fun getFranktype(): Int {
        return NumberUtil.toInt(franktype)
    }

    fun setFranktype(franktype: String) {
        this.franktype = franktype
    }
}
