package com.branora.bfydapp.model

import org.xutils.DbManager
import org.xutils.x

class DataModel(protected val deviceId: String) {
    
    private val daoConfig = DbManager.DaoConfig()
            // init db
            .setDbName("db")
            // set db verion
            .setDbVersion(1).setDbUpgradeListener { db, oldVersion, newVersion ->
    }

    fun getDb():DbManager = x.getDb(daoConfig)

    private inline fun <reified T> list(date: String, start: Int, pageSize: Int): List<T> {
        val list = ArrayList<T>()
        val findAll = getDb().selector(T::class.java).where("feid", "=", deviceId).and("fdate", "<=", date).limit(pageSize).offset(start).orderBy("fdate", true).findAll()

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
        val findAll = getDb().selector(T::class.java).where("feid", "=", deviceId).limit(pageSize).offset(start).orderBy("ftestTime", true).findAll()
        if (findAll != null && !findAll.isEmpty()) {
            list.addAll(findAll)
        }
        return list
    }

    private fun <T> add(obj: T):Boolean {
        return try {
            getDb().save(obj)
            true
        }catch (e:Exception) {
            false
        }
    }

    private fun <T> update(obj: T):Boolean {
        return try {
            getDb().update(obj)
            true
        }catch (e:Exception) {
            false
        }
    }

    private fun <T> delete(obj: T):Boolean  {
        return try {
            getDb().delete(obj)
            true
        }catch (e:Exception) {
            false
        }
    }

    /**
     * 根据日期查询数据
     */
    private inline fun <reified T> find(date: String?): T? {
        if (date != null && "" != date) {
            val alarmList = getDb().selector(T::class.java).where("feid", "=", deviceId).and("fdate", "=", date).findAll()
            return if (alarmList != null && alarmList.size != 0) alarmList[0] else null
        }
        return null
    }
}
