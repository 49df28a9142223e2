package com.branora.bfydapp.ui.sports.bean

/**
 * 战绩
 */
class Record {
    /**
     * All values are stored as text with empty defaults. Numeric fields such as fstep, frank and
     * the win, lose and draw counts are not parsed in this class.
     */
    var fsid: String = ""             // 榜单id
    var fuid: String = ""             // UID
    var fnickname: String = ""        // 昵称
    var fname: String = ""            // 姓名
    var fpic: String = ""             // 头像
    var fstep: String = ""            // 步数
    var fightDate: String = ""        // 接战日期
    var frank: String = ""            // 排名
    var ftid: String = ""             // 被挑战人技术id
    var ftname: String = ""           // 被挑战人姓名
    var ftnickname: String = ""       // 被挑战人昵称
    var ftpic: String = ""            // 被挑战人头像
    var fightTitle: String = ""       // 接战赛名称
    var winNum: String = ""           // 赢的数量
    var loseNum: String = ""          // 输的数量
    var pingNum: String = ""          // 平手的数量

}
