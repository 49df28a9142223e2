/*
 * Exposes the app's local settings and counters as properties backed by the "property" preferences
 * file, which is opened lazily on first access. Each setter writes one key, and each getter reads
 * it back with a default. Three string properties store a raw code or number but read back as a
 * display label. The total count is computed from the six category counters.
 */
package com.branora.bfydapp.model

import com.branora.bfwsapp.util.SharedPreferencesUtil
import com.branora.util.App

/**
 * 本地配置文件
 */
object Property {
    
    /**
     * Created on first use, which needs App.app to exist by then.
     */
    val preferences: SharedPreferencesUtil by lazy {
        SharedPreferencesUtil(App.app,"property")
    }
    /**
     * 账号
     */
    var account: String
        get() = preferences.string("phoneNumber","")
         set(value) {
            // The account is kept under the key "phoneNumber".
            preferences.put("phoneNumber",value)
        }
    /**
     * 密码
     */
    var password: String
        get() = preferences.string("password","")
         set(value) {
            preferences.put("password",value)
        }
    /**
     * 是否自动登录
     */
    var isAuto: Boolean
        get() = preferences.boolean("auto",false)
         set(value) {
            preferences.put("auto",value)
        }
    
    /**
     * 是否第一次运行
     */
    var isFirstRun: Boolean
        get() = preferences.boolean("isFirstRun", true)
        set(value) {
            preferences.put("isFirstRun",value)
        }
    
    /**
     * 消息通知
     */
    var notify: Boolean
        get() = preferences.boolean("notify",true)
        set(value) {
            preferences.put("notify",value)
        }
    /**
     * 声音提示
     */
    var sound: Boolean
        get() = preferences.boolean("sound",true)
        set(value) {
            preferences.put("sound",value)
        }
    /**
     * 振动
     */
    var vibration: Boolean
        get() = preferences.boolean("vibration",true)
        set(value) {
            preferences.put("vibration",value)
        }
    /**
     * 据绑协同提示
     */
    var friendNotify: Boolean
        get() = preferences.boolean("friendNotify",true)
        set(value) {
           preferences.put("friendNotify",value)
        }
    
    /**
     * 查看服务器步数
     */
    var appStepServer: Boolean
        get() = preferences.boolean("appStepServer",true)
        set(value) {
            preferences.put("appStepServer",value)
        }
    
    /**
     * 手环当前模式
     */
    var braceletModel: String
        get() = if ("1" == preferences.string("braceletModel","0")) "运动" else "睡眠"
        set(value) {
            // The raw value is stored; the getter returns "运动" only for "1" and "睡眠" for anything
            // else, including the default "0".
            preferences.put("braceletModel",value)
        }
    
    /**
     * 手环佩戴模式
     */
    var wearModel: String
        get() =if ("1" == preferences.string("wearModel","0")) "左手" else "右手"
        set(value) {
            // Like braceletModel: "1" reads as "左手" and any other value as "右手", so assigning the
            // label read back stores a value that is not "1".
            preferences.put("wearModel",value)
        }
    /**
     * 久坐时间
     */
    var sitDownTime: String
        get() {
            // The value is a number of minutes as text, with 30 as the default.
            val minutes = preferences.string("sitDownTime","30")
            // "0" reads as "关闭"; any other value gets "分钟" appended, for example "45" becomes
            // "45分钟".
            return if ("0" == minutes) "关闭" else minutes + "分钟"
        }
        set(value) {
            preferences.put("sitDownTime",value)
        }
  
    /**
     * 通话状态
     */
    var callState: Boolean
        get() = preferences.boolean("callState",false)
        set(value) {
            preferences.put("callState",value)
        }
    
    /**
     * 手环当前版本
     */
    var version: String
        get() = preferences.string("version","未知版本")
        set(value) {
            preferences.put("version",value)
        }
    
    /**
     * The six counters for the categories balance, motion, sleep, power, friend and system each
     * default to 0.
     */
    var balanceCount: Int
        get() = preferences.int("balance",0)
        set(value) {
            preferences.put("balance",value)
        }
    var motionCount: Int
        get() = preferences.int("motion",0)
        set(value) {
            preferences.put("motion",value)
        }
    var sleepCount: Int
        get() = preferences.int("sleep", 0)
        set(value) {
            preferences.put("sleep",value)
        }
    
    var powerCount: Int
        get() = preferences.int("power",0)
        set(value) {
            preferences.put("power",value)
        }
    var friendCount: Int
        get() = preferences.int("friend",0)
        set(value) {
            preferences.put("friend",value)
        }
    
    var systemCount: Int
        get() = preferences.int("system",0)
        set(value) {
            preferences.put("system",value)
        }
    var totalCount: Int
        get() = balanceCount + motionCount + sleepCount + powerCount + friendCount + systemCount
        set(value) {
            preferences.put("total",value)
        }
    
    
}
