/*
 * Stores the app's local data through xUtils in the database "db": areas by parent id, one user
 * with its device, one piece of equipment and paged Motion records. DateBase creates its DbManager
 * on first use and caches it. The nested AlarmDb keeps alarms through DbUtil, which takes its
 * manager from App.db.getDb() and then caches it. Most methods catch DbException, print it and
 * return null or do nothing. Exceptions from saveAlarm and alarmList reach the caller.
 */
package com.branora.bfydapp.model

import com.branora.bfydapp.bean.Area
import com.branora.bfydapp.bean.Equipment
import com.branora.bfydapp.bean.Motion
import com.branora.bfydapp.bean.User
import com.branora.bfydapp.ui.xinyi.alarm.Alarm
import com.branora.comm.util.JsonUtil
import com.branora.util.App
import org.xutils.DbManager
import org.xutils.ex.DbException
import org.xutils.x

class DateBase {
    private val daoConfig = DbManager.DaoConfig()
            // init db
            .setDbName("db")
            // set db verion
            .setDbVersion(1).setDbUpgradeListener { db, oldVersion, newVersion ->
    }


   
    var dbManager: DbManager? = null
    /**
     * Creates the manager on the first call, unless setDb supplied one.
     */
    fun getDb():DbManager {
        if (dbManager == null)
            dbManager = x.getDb(daoConfig)
        return dbManager!!
    }

    fun setDb(value: DbManager) {
        dbManager = value
    }

    fun getAreas(id: String): List<Area>? {
        try {
            // Returns null after a DbException is printed.
            return getDb().selector(Area::class.java).where("tid", "=", id).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return null
    }

    fun saveCity(areas: List<Area>?) {
        if (areas != null)
            for (area in areas) {
                try {
                    // Each area is saved or updated on its own, so a failure on one area does not
                    // stop the others.
                    getDb().saveOrUpdate(area)
                } catch (e: DbException) {
                    e.printStackTrace()
                }
            }
    }

    fun getUser(): User? {
        try {
            // Returns null when no user row exists; otherwise the stored equipment is attached as
            // user.device.
            val user = getDb().findFirst(User::class.java) ?: return null
            user.device = getEquipment()
            return user
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return null
    }

    fun setUser(value: User?) {
        if (value != null) {
            try {
                // All user rows are deleted before the save, so the table holds only the latest
                // user.
                getDb().delete(User::class.java)
                getDb().save(value)
                val devices = value.fequis
                // fequis is a JSON array of equipment; "[]" leaves the stored equipment unchanged,
                // and otherwise only the first entry is stored.
                if (devices != null && "[]" != devices) {
                    val list = JsonUtil.jsonToList(devices,Equipment::class.java)
                    setEquipment(list.first())
                }
            } catch (e: DbException) {
                e.printStackTrace()
            }
        }
    }

    fun getEquipment(): Equipment? {
        try {
            return getDb().findFirst(Equipment::class.java)
        } catch (e: DbException) {
            e.printStackTrace()
            return null
        }
    }

    fun setEquipment(value: Equipment?) {
        try {
            // Existing equipment rows are cleared first, so at most one remains after
            // saveOrUpdate.
            getDb().delete(Equipment::class.java)
            getDb().saveOrUpdate(value)
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    fun getList(feid: String, start: Int, pageSize: Int): List<Motion>? {
        try {
            // Newest first by fdate. Example: start 0 and pageSize 20 give the 20 most recent
            // records for feid.
            return getDb().selector(Motion::class.java).where("feid", "=", feid).limit(pageSize).offset(start).orderBy("fdate", true).findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }
        return null
    }
    
    object AlarmDb{
        /**
         * 同步本地数据
         */
         fun saveAlarm(alarms: List<Alarm>?) {
            // The table is emptied first so that it matches the given list; a null list leaves no
            // alarms.
            DbUtil.getDb().delete(Alarm::class.java)
            if (alarms != null) {
                for (alarm in alarms)
                    DbUtil.getDb().saveOrUpdate(alarm)
            }
        }

        /**
         * 添加闹钟到数据库
         */
         fun addAlarm(alarm: Alarm?) {
            if (alarm == null) return
            try {
                DbUtil.getDb().save(alarm)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 更新数据库
         */
         fun updateAlarm(alarm: Alarm?) {
            if (alarm == null) return
            try {
                DbUtil.getDb().update(alarm)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * 删除闹钟信息
         */
         fun deleteAlarm(alarm: Alarm?) {
            if (alarm == null) return
            try {
                DbUtil.getDb().delete(alarm)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun alarmList(): List<Alarm> {
            val list = ArrayList<Alarm>()
            // findAll can give null when there are no rows, and then an empty list is returned.
            val alarms = DbUtil.getDb().findAll(Alarm::class.java)
            if (alarms !=null) return alarms
            return list
        }
    }
    
    
    object DbUtil {
    
        private  var dbManager: DbManager? = null
        
        /**
         * The manager from App.db.getDb() is fetched once and reused; setDb replaces it.
         */
        fun getDb(): DbManager {
            if (dbManager == null)
                dbManager = App.db.getDb()
            return dbManager!!
        }
    
        fun setDb(value: DbManager) {
            dbManager = value
        }
    }
}
