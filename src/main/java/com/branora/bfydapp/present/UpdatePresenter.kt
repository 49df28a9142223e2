/*
 * Checks the server for a newer app version, then downloads, verifies and installs the package,
 * reporting each step to an UpdateView. check must succeed before download runs, because it stores
 * the Version that download reads and mVersion is lateinit. download streams the file on the io
 * thread and posts progress, completion and toasts to the main looper through handler. Before
 * install, the archive must have the app's package name and the same signature set as the
 * installed app. Otherwise it is deleted and a failure toast is shown.
 */
package com.branora.bfydapp.present

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.util.Log

import com.branora.bfydapp.bean.Const
import com.branora.bfydapp.bean.Version
import com.branora.comm.util.KeyMap
import com.branora.library.comm.OkHttp
import com.branora.library.mvp.IView
import com.branora.util.App

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import org.xutils.common.util.LogUtil

class UpdatePresenter(val view: UpdateView) {
    /**
     * The download directory is created here so that download's FileOutputStream has a parent
     * folder to write into.
     */
    init {
        val file = File("/sdcard/bfyd")
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    lateinit var mVersion: Version

    /**
     * Bound to the application's main looper, so posts made from the io thread during download
     * reach the view on the UI thread.
     */
    val handler = Handler(App.app.mainLooper)

    /**
     * Sends the installed versionName as oldversion. map sits before subscribeOn, but subscribeOn
     * still moves both the post and the parsing onto io.
     */
    fun check() {
        val action = String.format(Const.task, Const.VERSION_UPDATE)
        var json = KeyMap.instance()
                .put("action", action)
                .put("oldversion", getVersion())
                .builder()
        OkHttp.post(Const.API_URL, action, json)
                .map(BeanParse(Version::class.java))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (Const.SUCCESS == it.code) {
                        mVersion = it.body!!
                        // A type of "3" only shows a toast. Any other type offers the update, and
                        // an fmust of "0" is passed as isMust true.
                        if ("3" == mVersion.type) {
                            view.toast("已是最新的版本")
                        } else {
                            view.onUpdate(mVersion.fdesc, mVersion.fversion, "0" == mVersion.fmust)
                        }

                    } else {
                        view.toast(it.msg ?: "检查更新失败")
                    }
                }, Consumer {
                    view.toast(it.message ?: "检查更新失败")
                }
                )

    }

    fun download() {
        // There is no observeOn, so the whole consumer, including file writing, runs on io, and
        // every view call goes through handler.
        OkHttp.downFileResponse(mVersion.downurl,"down")
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer{
                    val length = it.body()?.contentLength() ?: 0
                    // The size is in megabytes, so 5242880 bytes gives 5.0.
                    val size = length/1024f/1024f

                    LogUtil.e("size=$size mb")

                    val file = File("/sdcard/bfyd/update.apk")
                    val fops = FileOutputStream(file)
                    val buff = ByteArray(2048)
                    val input = it.body()!!.byteStream()
                    var len = input.read(buff)
                    // total is the running byte count behind the percentage, e.g. 1048576 of 4194304
                    // bytes posts 25.
                    var total = len
                    while (len != -1) {
                        fops.write(buff,0,len)
                        // One post is made per 2048-byte chunk. The lambda captures the var total,
                        // so each post reads total when it runs, not when it was posted.
                        handler.post {
                            view.onDownload( size, (total.toFloat()/length*100).toInt())
                        }
                        len = input.read(buff)
                        total += len
                    }

                    // Both streams are closed before verification, so the archive is fully on disk
                    // when the package manager parses it.
                    fops.close()
                    input.close()

                    if (!isSignedLikeApp(file)) {
                        file.delete()
                        handler.post {
                            view.onComplete()
                            view.toast("下载失败")
                        }
                        return@Consumer
                    }

                    install(file)
                    handler.post {
                        view.onComplete()
                    }
                },Consumer{
                    it.printStackTrace()
                    handler.post{
                        view.onComplete()
                        view.toast(it.message ?: "下载失败")
                    }

                })
    }

    /**
     * Signatures are compared as sets of strings, so their order does not matter. The method
     * returns false if the archive cannot be parsed, if its package name differs, if the app is
     * not installed, or if either set is missing, empty or unequal.
     */
    private fun isSignedLikeApp(file: File): Boolean {
        val packageManager = App.app.packageManager
        val archive = packageManager.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != Const.PACKAGENAME) return false
        val installed = try {
            packageManager.getPackageInfo(Const.PACKAGENAME, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        if (archiveSigs.isEmpty()) return false
        return archiveSigs.map { it.toCharsString() }.toSet() == installedSigs.map { it.toCharsString() }.toSet()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        App.app.startActivity(intent)
    }

    /**
     * onDownload receives the size in megabytes and a percentage; onComplete is called after
     * success, rejection and error.
     */
    interface UpdateView : IView {
        fun onDownload(size: Float, progress: Int)

        fun onComplete()

        fun onUpdate(fdesc: String, version: String, isMust: Boolean)
    }

    companion object {
        /**
         * Returns an empty string when the package is not found, so check then sends an empty
         * oldversion.
         */
        fun getVersion(): String {
            var verName = ""
            try {
                val packageName = Const.PACKAGENAME
                val packageManager = App.app.packageManager
                val packInfo = packageManager.getPackageInfo(packageName, 0)
                verName = packInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("ApkDownUtil-getVerName", Log.getStackTraceString(e))
            }

            return verName
        }
    }
}
