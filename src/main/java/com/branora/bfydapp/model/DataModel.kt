/*
 * Builds the xUtils configuration for the database named "db", version 1, with an upgrade listener
 * that does nothing. Every query helper limits rows to the deviceId given at construction through
 * the "feid" column. The save, update and delete helpers turn any exception into a false result
 * instead of throwing.
 */
package com.branora.bfydapp.model

import org.xutils.DbManager
import org.xutils.x

class DataModel(val deviceId: String) {
    
    private val daoConfig = DbManager.DaoConfig()
            // init db
            .setDbName("db")
            // set db verion
            .setDbVersion(1).setDbUpgradeListener { db, oldVersion, newVersion ->
    }

    /**
     * A getter, so x.getDb(daoConfig) runs on every access.
     */
    val db: DbManager get() = x.getDb(daoConfig)

    private inline fun <reified T> list(date: String, start: Int, pageSize: Int): List<T> {
        val list = ArrayList<T>()
        // Pages through rows with fdate up to date, newest first. Example: start 20 and pageSize
        // 10 return the 21st to 30th matching rows. A null or empty result gives an empty list.
        val findAll = db.selector(T::class.java).where("feid", "=", deviceId).and("fdate", "<=", date).limit(pageSize).offset(start).orderBy("fdate", true).findAll()

        if (findAll != null && !findAll.isEmpty()) {
            list.addAll(findAll)
        }
        return list
    }

    /**
     * 分页查询
     */
    private inline fun <reified T> list(start: Int, pageSize: Int): List<T> {
        val list = ArrayList<T>()
        // Same paging as above with no date bound, ordered by ftestTime from newest to oldest.
        val findAll = db.selector(T::class.java).where("feid", "=", deviceId).limit(pageSize).offset(start).orderBy("ftestTime", true).findAll()
        if (findAll != null && !findAll.isEmpty()) {
            list.addAll(findAll)
        }
        return list
    }

    private fun <T> add(obj: T):Boolean {
        return try {
            db.save(obj)
            true
        }catch (e:Exception) {
            false
        }
    }

    private fun <T> update(obj: T):Boolean {
        return try {
            db.update(obj)
            true
        }catch (e:Exception) {
            false
        }
    }

    private fun <T> delete(obj: T):Boolean  {
        return try {
            db.delete(obj)
            true
        }catch (e:Exception) {
            false
        }
    }

    /**
     * 根据日期查询数据
     */
    private inline fun <reified T> find(date: String?): T? {
        // A null or empty date returns null without a query; if several rows share the date, the
        // first row found is returned.
        if (date != null && "" != date) {
            val findAll = db.selector(T::class.java).where("feid", "=", deviceId).and("fdate", "=", date).findAll()
            return if (findAll != null && findAll.size != 0) findAll[0] else null
        }
        return null
    }
}
