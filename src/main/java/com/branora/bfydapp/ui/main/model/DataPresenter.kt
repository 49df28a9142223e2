/*
 * Declares loading for one device, from the server or locally, plus saving and syncing of records
 * of type T; DataPresenterImpl gives implementations a DataModel built from the device id.
 */
package com.branora.bfydapp.ui.main.model

import com.branora.bfydapp.model.DataModel
import com.branora.library.mvp.IView
import io.reactivex.Observable

interface DataPresenter<T> {

    fun list(start: Int, date: String)

    fun addOrUpdate(bean: T)

    /**
     * A null list does nothing.
     */
    fun addOrUpdate(list: List<T>?) {
        list?.forEach {
            addOrUpdate(it)
        }
    }

    /**
     * 请求服务器
     */
    fun request(date: String): Observable<List<T>>

    /**
     * 请求本地
     */
    fun local(date: String): Observable<List<T>>

    /**
     * 请求同步
     */
    fun requestSync(data: T)

    abstract class DataPresenterImpl<T>(val deviceId: String, protected var view: IView) : DataPresenter<T> {

        protected var dataModel = DataModel(deviceId)

    }
}
