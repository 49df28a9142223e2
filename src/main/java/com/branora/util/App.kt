package com.branora.util

import android.app.Application
import com.branora.bfydapp.bean.Equipment
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.model.DateBase
import com.branora.bfydapp.model.Property
import com.branora.bfydapp.model.ble.BluetoothManager
import com.squareup.otto.Bus
import org.xutils.ex.DbException
import org.xutils.x

/**
 * The Application: holds the logged-in user, the band's equipment, the Otto bus, the local
 * database and the Bluetooth manager. The getX() functions serve callers that use that form.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        x.Ext.init(this)
        bus = Bus()
        db = DateBase()
        bleManager = BluetoothManager().apply { init(this@App) }
    }

    companion object {
        @get:JvmName("appValue")
        lateinit var app: App

        @get:JvmName("busValue")
        lateinit var bus: Bus

        lateinit var db: DateBase

        lateinit var bleManager: BluetoothManager

        private var user: User? = null
        private var device: Equipment? = null

        /**
         * Cached from the database; the setter stores the user and its first equipment.
         */
        @get:JvmName("loginUserValue")
        @set:JvmName("loginUserSet")
        var loginUser: User
            get() {
                if (user == null) user = db.getUser()
                return user ?: User()
            }
            set(value) {
                user = value
                db.setUser(value)
                device = null
            }

        /**
         * With no stored equipment this reads as unbound: fmac all zeros and fimei empty.
         */
        @get:JvmName("equipmentValue")
        val equipment: Equipment
            get() {
                if (device == null) device = db.getEquipment() ?: Equipment().apply {
                    fmac = "00:00:00:00:00:00"
                    fimei = ""
                }
                return device!!
            }

        fun getApp() = app

        fun getBus() = bus

        fun getLoginUser() = loginUser

        fun getEquipment() = equipment

        /**
         * A band (Q2) is bound when its MAC is set and not all zeros, a watch when its IMEI is set.
         */
        fun isBind(): Boolean = when (loginUser.ftag) {
            "Q2" -> "00:00:00:00:00:00" != equipment.fmac && !equipment.fmac.isNullOrEmpty()
            else -> !equipment.fimei.isNullOrEmpty()
        }

        fun exitLogin() {
            user = null
            device = null
            try {
                db.getDb().delete(User::class.java)
                db.getDb().delete(Equipment::class.java)
            } catch (e: DbException) {
                e.printStackTrace()
            }
            bleManager.closeConnect()
            Property.isAuto = false
        }
    }
}
