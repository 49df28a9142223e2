/*
 * Wraps one shared OkHttpClient in RxJava Observables for GET, file download, multipart upload and
 * JSON POST requests. Each companion function builds a Request through the builder methods,
 * creates a Call, and on most paths records it in callQueue under the caller's tag before
 * enqueuing it. A RequestCallBack or FileCallback then removes that tag entry. It turns the
 * outcome into either one value followed by completion, or an error. cancel(tag) uses the same map
 * to reach a call that is still in flight.
 */
package com.branora.library.comm

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

@Suppress("BlockingMethodInNonBlockingContext")
class OkHttp {

    companion object {
        /**
         * Created lazily on first use, so every companion function shares one client and one
         * callQueue.
         */
        val okHttp: OkHttp by lazy { OkHttp() }

        fun get(url: String, tag: String): Observable<Response> {
            return okHttp.run {
                // Nothing is sent until subscription, and each subscription builds and enqueues a
                // new Call, so subscribing twice sends the request twice.
                Observable.create<Response> {
                    client.newCall(builderGet(url, tag)).run {
                        // Storing the call under its tag lets cancel(tag) reach it; a later
                        // request with the same tag replaces this entry. It is stored before it is
                        // enqueued, so the callback's removal always comes after.
                        callQueue[tag] = this
                        enqueue(RequestCallBack(it))
                    }
                }.subscribeOn(Schedulers.io())
            }
        }

        /**
         * Emits only the body's byte stream rather than the Response, and the subscriber reads
         * from it.
         */
        fun downFile(url: String, tag: String): Observable<InputStream> {
            return okHttp.run {
                Observable.create<InputStream> {
                    client.newCall(builderGet(url, tag)).run {
                        callQueue[tag] = this
                        enqueue(FileCallback(it))
                    }
                }.subscribeOn(Schedulers.io())

            }
        }

        /**
         * Builds the same GET request as get, and the subscriber receives the whole Response.
         */
        fun downFileResponse(url: String, tag: String): Observable<Response> {
            return okHttp.run {
                Observable.create<Response> {
                    client.newCall(builderGet(url, tag)).run {
                        callQueue[tag] = this
                        enqueue(RequestCallBack(it))
                    }
                }.subscribeOn(Schedulers.io())
            }
        }

        /**
         * The file is read into memory inside the create block, which runs on the io scheduler
         * because of subscribeOn.
         */
        fun upload(url: String, tag: String, file: File): Observable<Response> {
            return okHttp.run {
                Observable.create<Response> {
                    val call = client.newCall(builderUpFile(url, tag, file))
                    callQueue[tag] = call
                    call.enqueue(RequestCallBack(it))
                }.subscribeOn(Schedulers.io())
            }
        }

        /**
         * The bytes go straight into the multipart file part, with no file read.
         */
        fun upload(url: String, tag: String, byteArray: ByteArray): Observable<Response> {
            return okHttp.run {
                Observable.create<Response> {
                    client.newCall(builderUpFile(url, tag, byteArray)).run {
                        enqueue(RequestCallBack(it))
                    }

                }.subscribeOn(Schedulers.io())
            }
        }

        /**
         * Has no subscribeOn, so the create block runs on the subscribing thread. enqueue returns
         * at once, and the callback still runs on OkHttp's threads.
         */
        fun post(url: String, tag: String, body: String): Observable<Response> {
            return okHttp.run {
                Observable.create<Response> {
                    client.newCall(builderPost(url, tag, body)).run {
                        enqueue(RequestCallBack(it))
                    }
                }
            }

        }

        /***
         * 取消当前正在执行的网络队列
         */
        fun cancel(tag: String) {
            // Removing the entry first means the callback's own remove later finds nothing.
            // cancel() is called only when the call has already been enqueued.
            okHttp.callQueue.remove(tag)?.run { if (isExecuted) cancel() }
        }

    }

    /**
     * The charset is carried in the media type, and the string is sent as the whole body.
     */
    fun builderPost(url: String, tag: String, body: String): Request {
        return Request.Builder()
                .url(url)
                .tag(tag)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body))
                .build()
    }

    @Throws(IOException::class)
    fun builderUpFile(url: String, tag: String, file: File): Request {
        return if (file.exists()) {
            val fis = FileInputStream(file)
            // The buffer is sized from the file length converted to Int, and one read call fills
            // it.
            val buff = ByteArray(file.length().toInt())
            fis.use { it.read(buff) }
            // When the file is missing, the byte-array overload gets null instead of bytes.
            builderUpFile(url, tag, buff)
        } else builderUpFile(url, tag, null)

    }

    fun builderUpFile(url: String, tag: String, byteArray: ByteArray?): Request {
        // Every upload is labelled image/jpeg with the part name file2 and the file name 1.jpg,
        // whatever the bytes contain.
        val userBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray)
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file2", "1.jpg", userBody)
                .build()
        return Request.Builder()
                .url(url)
                .tag(tag)
                .method("POST", multipartBody)
                .addHeader("User-Agent", "1")
                .addHeader("uploadType", "pic")
                .addHeader("Charset", "UTF-8")
                .build()
    }

    fun builderGet(url: String, tag: String): Request {
        return Request.Builder()
                .url(url)
                .tag(tag)
                .build()

    }

    /**
     * Read and write time out after 30 seconds, and the connect timeout keeps OkHttp's default. A
     * timeout reaches onFailure as a SocketTimeoutException.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

    // Requests add, callbacks on OkHttp's threads remove and cancel(tag) removes from any thread.
    val callQueue: MutableMap<String, Call> = Collections.synchronizedMap(mutableMapOf())

    /**
     * 请求返回全部数据
     */
    class RequestCallBack constructor(val emitter: ObservableEmitter<Response>) : Callback {
        override fun onFailure(call: Call?, e: IOException) {
            // The request's tag is the same string used as the map key, because every builder sets
            // tag(tag).
            okHttp.callQueue.remove(call?.request()?.tag())
            // A refused connection maps to ConnectException and a socket timeout to
            // TimeoutException, each with a fixed message. Anything else becomes a generic
            // Exception, and the original exception is not attached.
            when (e) {
                is ConnectException -> emitter.onError(ConnectException("无法连接服务器"))
                is SocketTimeoutException -> emitter.onError(TimeoutException("连接服务器超时"))
                else -> {
                    e.printStackTrace()
                    emitter.onError(Exception("未知网络错误"))
                }
            }
        }

        override fun onResponse(call: Call?, response: Response) {
            okHttp.callQueue.remove(call?.request()?.tag())
            if (response.isSuccessful) {
                // The Response stays open, so the subscriber owns it and has to close its body.
                emitter.onNext(response)
                emitter.onComplete()
            } else {
                // Non-2xx statuses become an error carrying the HTTP status message; the body is
                // closed, as no subscriber gets it.
                response.close()
                emitter.onError(Exception(response.message()))
            }


        }

    }

    class FileCallback constructor(val emitter: ObservableEmitter<InputStream>) : Callback {
        override fun onFailure(call: Call?, e: IOException) {
            okHttp.callQueue.remove(call?.request()?.tag())
            // Uses the same error mapping as RequestCallBack but prints no stack trace.
            when (e) {
                is ConnectException -> emitter.onError(ConnectException("无法连接服务器"))
                is SocketTimeoutException -> emitter.onError(TimeoutException("连接服务器超时"))
                else -> {
                    emitter.onError(Exception("未知网络错误"))
                }
            }
        }

        override fun onResponse(call: Call?, response: Response) {
            okHttp.callQueue.remove(call?.request()?.tag())
            response.body()!!.byteStream()

            if (response.isSuccessful && response.body()?.byteStream() != null) {
                // The emitted stream keeps the response open until the subscriber closes the
                // stream.
                emitter.onNext(response.body()!!.byteStream())
                emitter.onComplete()
            } else {
                response.close()
                emitter.onError(Exception(response.message()))
            }
        }

    }
}
