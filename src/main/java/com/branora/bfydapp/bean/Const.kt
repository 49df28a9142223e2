package com.branora.bfydapp.bean

object Const {
    val PAGE_SIZE = 10

    /**
     * Success is compared as the text "0", not as a number.
     */
    val SUCCESS = "0"
    //数据库名称
    val DB_NAME = "bfyd_db"
    val PACKAGENAME = "com.branora.bfydapp"
    //定时器改变状态
    val CLOCK_CHANGE_STATE = 28
    //版本更新提示
    var UPDATE_CONTENT = "检测到新版本，马上更新>>"
    //server on this machine (system property "bfyd.server", e.g. http://127.0.0.1:8080); unset, the addresses below stay
    private val LOCAL: String? = System.getProperty("bfyd.server")
    //web host
    val WEB = LOCAL ?: "http://app.fitness.example"
    //image url
    val PATH = LOCAL ?: "$WEB:7075"
    val API_URL = "$WEB/wap"
    val IMG_URL = "$PATH/file/uploadImage.html"
    val ICON_URL = "$PATH/"
    val Q3_REQUEST_URL = (LOCAL ?: "http://news.portal.example") + "/jjzl?jjzl="
    //request code
    val CAMERA = 0x03e8//拍照
    val PHOTO = 0x03e9//照片
    val CUT_OUT = 0x03ea//剪切
    //request network flag
    val NET_ERROR = -0x1
    //任务缺省值，任务进位个数
    val task = "CWA%03d"
    //request network flag
    val VERIFY = 0x01 //获取验证码
    val REGISTER = 0x02 //注册用户
    val LOGIN = 0x03 //初始化
    val EDT_PASSWORD = 0x04 //修改用户密码
    val FIND_PASSWORD = 0x05//找回密码
    val COMPLETE_INFO = 0x06//完善信息
    val INFORMATION = 0x07//个人资料
    val BIND_OR_UNBIND = 0x08//绑定/解绑
    val DEVICE_INFORMATION = 0x09 // 设备信息
    val SET_DEVICE_INFORMATION = 0x0A//设备信息设置
    val ADD_SLEEP = 0x0C  //添加睡眠数据
    val GET_SLEEP = 0x0D  //体动数据历史睡眠
    val ADD_MOVING = 0x0E  //添加体动数据
    val GET_MOVING = 0x0F  //获取体动数据
    val SET_TARGET = 0x10  //设置目标
    val ADD_FRIEND = 0x11  //添加好友
    val AGREE_FRIEND = 0x12  //确认好友
    val FRIEND_LIST = 0x13  //好友列表
    val SET_FRIEND_STATE = 0x14  //修改好友状态
    val MESSAGE_CENTER = 0x15  //消息中心
    val MESSAGE_TYPE_LIST = 0x16  //消息类型列表
    val ADD_HEART = 0x2F//添加心率
    val GET_HEART = 0x30//获取心率
    val ADD_ACTIVWAY = 0x18//添加实时数据
    val GET_ACTIVWAY = 0x19//获取实时数据
    val VERSION_UPDATE = 0x1A //版本升级
    val CLOCK_ADD_UPDATE = 0x1B  //定时器新增,修改
    val CLOCK_LIST = 0x1E  //定时器列表
    val CLOCK_DELETE = 0x1D  //定时器删除
    val CITYS = 0x1F  //获取全国省市
    val FRIEND_SET = 0x20  //好友设置
    val MAIN_FRIEND_CHARTS = 0x21  //首页好友排行
    val MAIN_ALL_CHARTS = 0x22  //首页全国排名
    val CHALLENGING = 0x23  //挑战中
    val FRIEND_CHARTS = 0x24  //好友排行
    val ALL_CHARTS = 0x25  //全国排行
    val HISTORY_CHALLENGE = 0x26  //历史挑战
    val CREATE_CHALLENGE = 0x27  //创建挑战
    val AGREE_CHALLENGE = 0x28  //同意挑战
    val CHALLENGER_LIST = 0x29  //挑战人列表
    val NOTIFY_CHALLENGER =0x2A //提醒好友 挑战
    val SINGLE_CHALLENGE_DETAIL =0x2B //单次挑战详情
    val MUCH_CHALLENGE_DETAIL = 0x2C //多次挑战详情
    val MUCH_CHARTS = 0x2D //排行榜
    val MY_MILITARY_EXPLOITS =0x2E //我的战绩
    val HISTORY_HEART = 0x31 //只获取心率数据
    val HISTORY_MOVING = 0x32 //只获取体动数据
    val HISTORY_SLEEP = 0x33 //只获取睡眠数据

    object DialogType {
        //加载
        val type_load = 0x01
        //搜索
        val type_search = 0x02
        //同步
        val type_sync = 0x03
        //心率
        val type_heart = 0x04
        //输入绑定码
        val type_select_bind = 0x05

        //绑定
        val type_bind = 0x06
    }
}
