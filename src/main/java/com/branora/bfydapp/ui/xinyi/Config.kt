package com.branora.bfydapp.ui.xinyi

/**
 * Device settings kept as strings. Every field may be null, so readers must handle missing values;
 * for example, a null fcallin shows call barring as off.
 */
class Config {
    var fimei: String? = null //设备号
    var fltype: String? = null  //预留
    var flocation: String? = null   // 工作模式
    var floctype: String? = null   // 定位
    var fivolume: String? = null   // 喇叭音量
    var fcvolume: String? = null   // 受话音量
    var faclock: String? = null    //时钟闹钟
    var fpower: String? = null   // 电量
    var fcallin: String? = null    // 呼入限制
    var fcaller: String? = null // 接听方式

    var fstype: String? = null // 计步信息报告类型
    var fsleep: String? = null  // 睡眠监测状态
    var fsleeptime: String? = null  //睡眠监测定位启动间隔
    var fsleepTimeLong: String? = null      //睡眠监测时长
    var fxtype: String? = null      //心率调节状态
    var fheartRange: String? = null     // 心率阈值
    var fxrequency: String? = null  //心率正常定时报告频率

    var feid: String? = null  //随行卡1卡号
    var fplanStepNumber: String? = null   // 计划目标

    var fsrequency: String? = null // 非正常定时报告频率
    var flrequency: String? = null // 非位置固定定时报告频率
}
