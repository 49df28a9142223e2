/*
 * Exception for network failures that offers every constructor of Exception, so callers can pass
 * any mix of message, cause and suppression or stack-trace flags.
 */
package com.branora.library.exception

class NetworkException : Exception {
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    constructor(
        message: String?,
        cause: Throwable?,
        enableSuppression: Boolean,
        writableStackTrace: Boolean
    ) : super(message, cause, enableSuppression, writableStackTrace)
}
