package com.branora.bfydapp.ui.message

/**
 * 消息 实体 (MESSAGE_CENTER and MESSAGE_TYPE_LIST rows)
 */
class Message {
    /**
     * 消息id, sent back by AGREE_FRIEND and AGREE_CHALLENGE
     */
    var fid: String = ""
    /**
     * 1好友申请,2好友已添加,3余额,4/10运动,5睡眠,6电量,7系统,8发起PK,9挑战邀请
     */
    var ftype: String = ""
    /**
     * "1" still to be answered, "0" done
     */
    var fstate: String = ""
    var ftitle: String = ""
    var fdesc: String = ""
    /**
     * 2018-12-25 00:00:00
     */
    var fctime: String = ""
    /**
     * 发送人id, name and avatar
     */
    var fcuid: String = ""
    var fcuidname: String = ""
    var fpic: String = ""
    /**
     * 未读条数 (MESSAGE_CENTER only)
     */
    var fnoRead: String = ""
}
