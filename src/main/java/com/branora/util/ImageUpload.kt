/*
 * Uploads an image's bytes as a multipart POST and reports the outcome on the main thread. upload
 * starts an AsyncTask whose background step calls upLoadPic, copies its code and msg into a new
 * ResponBean, and onPostExecute hands that bean to the listener. onSuccess is called for failures
 * too, which then carry code -1, so callers must check code.
 */
package com.branora.util

import android.os.AsyncTask
import com.branora.bfydapp.bean.Const
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL

class ImageUpload {

    /*
    上传图片
    * */
    fun upload(type:String,imgByte: ByteArray, listener:ImgUploadListener){
        // AsyncTask.execute must be called from the main thread; each call creates a new task, so
        // several uploads each open their own connection.
        UpLoadAsyncTask(type,listener).execute(imgByte)
    }

    inner class UpLoadAsyncTask(var type: String, var listener: ImgUploadListener) : AsyncTask<ByteArray, Int, ResponBean>() {
        override fun doInBackground(vararg photos: ByteArray): ResponBean {
            // Only the first byte array is uploaded; any further varargs are ignored.
            var result = upLoadPic(photos[0],type)
            // Appending "|" means res is never empty, so the substring always drops just that one
            // character. A null msg (every attempt failed) arrives as an empty text.
            var res = (result.msg ?: "")+"|"
            if ("" != res)
                res = res.substring(0, res.length - 1)
            val bean = ResponBean()
            bean.code = result.code
            bean.msg = res
            return bean
        }
        override fun onPostExecute(result: ResponBean) {
            super.onPostExecute(result)
            // Runs on the main thread; code 0 means the server response was read, -1 means all
            // three attempts threw.
            listener.onSuccess(result)
        }
    }

    abstract class ImgUploadListener(){
        abstract fun onSuccess(rs: ResponBean)
    }

    class ResponBean{
        var code:Int = 0
        var msg:String? = null
    }

    companion object {
        fun upLoadPic(photoBytes: ByteArray,type:String): ResponBean {
            // up to three attempts
            var attemptsLeft = 3
            var code = -1
            var msg: String? = null
            // attemptsLeft counts down. Success sets it to 0 to leave the loop, and each
            // exception uses one up. After three failures, code is -1 and msg is null.
            while (attemptsLeft >= 1) {
                try {
                    val url = URL(Const.IMG_URL + "?type=" + type)
                    val conn = url.openConnection() as HttpURLConnection
                    conn.doInput = true
                    conn.doOutput = true
                    conn.useCaches = false
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Connection", "Keep-Alive")
                    conn.setRequestProperty("uploadType", "pic")
                    conn.setRequestProperty("User-Agent", "1")
                    conn.setRequestProperty("Charset", "UTF-8")
                    // The boundary declared here must match the delimiter lines written below, or
                    // the server cannot split the parts.
                    conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "*****")
                    val ds = DataOutputStream(conn.outputStream)
                    ds.writeBytes("--" + "*****" + "\r\n")
                    // The part's file name is built from App.loginUser.faccount with a .jpg
                    // suffix.
                    ds.writeBytes("Content-Disposition: form-data; " + "name=\"file2\";" + "filename=" + App.loginUser.faccount +".jpg" + "\r\n")
                    ds.writeBytes("\r\n")
                    ds.write(photoBytes)
                    ds.writeBytes("\r\n")
                    ds.writeBytes("--" + "*****" + "--" + "\r\n")
                    ds.flush()
                    // Reading inputStream sends the request and waits for the response; an HTTP
                    // error status throws here and counts as a failed attempt.
                    val input = conn.inputStream
                    var read = input.read()
                    val stringBuffer = StringBuffer()
                    while (read != -1) {
                        // Each byte is turned into one char directly, with no charset decoding.
                        stringBuffer.append(read.toChar())
                        read = input.read()
                    }
                    ds.close()
                    code = 0
                    msg = stringBuffer.toString()
                    attemptsLeft = 0
                } catch (e: Exception) {
                    code = -1
                    --attemptsLeft
                }
            }
            val bean = ResponBean()
            bean.code = code
            bean.msg = msg
            return bean
        }
    }
}
