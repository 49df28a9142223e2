/*
 * Opens a prebuilt SQLite city database, copying it from the app assets into the app's databases
 * directory the first time, and returns the areas whose parent id matches. open() must run before
 * citys(); until then database is null and citys() returns an empty list.
 */
package com.branora.bfydapp.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.branora.bfydapp.bean.Area
import com.branora.util.App
import java.io.File
import java.io.FileOutputStream

  class CityDates {
  
    val dbPath = "/data/data/" + "com.branora.bfydapp" + "/databases/city.db"
    var database: SQLiteDatabase? = null
    
    fun open() {
        // The copy happens only when the file is missing, so an existing db file is opened as is
        // and never replaced from the assets.
        if (!isExists()) {
            copy()
        }
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE)
    }
    
    fun citys(fid: String): List<Area> {
        var cursor: Cursor? = null
        if (database != null)
            // Selects rows of the "city" table whose tid equals fid; a null cursor skips the loop
            // below.
            cursor = database!!.query("city", arrayOf("id", "name", "tid"), "tid=?", arrayOf(fid), null, null, null)
        val list = ArrayList<Area>()
        while (cursor != null && cursor.moveToNext()) {
            val area = Area()
            area.fid = cursor.getString(cursor.getColumnIndex("id"))
            area.fname = cursor.getString(cursor.getColumnIndex("name"))
            area.tid = cursor.getString(cursor.getColumnIndex("tid"))
            list.add(area)
        }
        cursor?.close()
        return list
    }

    private fun copy() {
        val file = File(dbPath)
        // mkdirs() creates the databases directory if needed, because FileOutputStream fails when
        // the parent directory is missing.
        file.parentFile.mkdirs()
        file.createNewFile()//创建文件
        //开始复制db文件
        val input = App.app.assets.open("db.db")
        val fos = FileOutputStream(file)
        input.copyTo(fos)//将从inputstream读出来的字节流，写到内容为空的outputstream中，即写到.db文件中
        fos.flush()
        try {
            input.close()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isExists(): Boolean {
        val file = File(dbPath)
        return file.exists()
    }
}
