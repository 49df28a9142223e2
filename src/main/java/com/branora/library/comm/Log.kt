/*
 * Writes Android log messages at five levels, tagging each with the calling class, method and line
 * read from the current thread's stack trace. Every level method builds that tag and passes it
 * with the message to android.util.Log.
 */
package com.branora.library.comm

class Log(tag: String) {

    //当前类的标签
    var tag: String

    //构造函数
    init {
        this.tag = tag
    }

    //调试信息
    fun d(msg: String) {
        android.util.Log.d(generateTag(getCallerStackTraceElement()), msg)
    }

    //信息
    fun i(msg: String) {
        android.util.Log.i(generateTag(getCallerStackTraceElement()), msg)
    }

    //警告
    fun w(msg: String) {
        android.util.Log.w(generateTag(getCallerStackTraceElement()), msg)

    }

    //冗长
    fun v(msg: String) {
        android.util.Log.v(generateTag(getCallerStackTraceElement()), msg)
    }

    //错误
    fun e(msg: String) {
        android.util.Log.e(generateTag(getCallerStackTraceElement()), msg)
    }

    //组成tag
    private fun generateTag(caller: StackTraceElement): String {
        var tag = "%s.%s(Line:%d)" // 占位符
        val callerClazzName = caller.className // 获取到类名
        val clazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1) // 获取最后一个点后的类名
        tag = String.format(tag, clazzName, caller.methodName, caller.lineNumber) // 替换占位符
        return tag
    }

    //获取调用信息
    private fun getCallerStackTraceElement(): StackTraceElement {
        // The index depends on this being called directly from a level method such as d. Calling
        // it from any other depth would pick the wrong frame.
        return Thread.currentThread().stackTrace[4] // 这里注意数值，防止获取到错误的堆栈信息
    }
}
