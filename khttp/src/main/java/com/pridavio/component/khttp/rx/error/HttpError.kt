/*
 * Represents a network failure as an exception that carries an HTTP status, an error code and a
 * message. Setting errorCode looks up a resource id through ErrorCodeConstants. Reading errorMsg
 * joins the status, that resource text and the stored message whenever a resource id is set.
 * handleNetException turns common I/O, parse, SSL and Retrofit exceptions into one of these codes.
 */
package com.pridavio.component.khttp.rx.error

import com.pridavio.component.khttp.rx.RetrofitFactory
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 网络异常类
 */
class HttpError : RuntimeException {

    var httpResultCode: Int = 0
    /**
     * -1 means there is no local resource text, so errorMsg returns the stored message alone.
     */
    var errorMsgResId = -1

    var errorCode: String? = null
        set(value) {
            field = value
            errorMsgResId = ErrorCodeConstants.getErrorMsg(this.errorCode!!)
        }

    var errorMsg: String = ""
        get() {
            val temp = StringBuilder()
            if (errorMsgResId != -1) {//当code与本地对应
                // Example: status 404 with code 1000 gives "404 ", then the connect-error text, a
                // space and the stored message; statuses below 300 get no prefix.
                if (httpResultCode >= 300) {
                    temp.append(httpResultCode).append(" ")
                }
                temp// + errorMsg
                        .append(RetrofitFactory.retrofitFactory.context?.getString(errorMsgResId)).append(" ")
                        .append(field)
                return temp.toString()
            }
            return field
        }

    constructor(httpResultCode: Int, msg: String) : super() {
        this.httpResultCode = httpResultCode
        this.errorMsg = msg
    }

    constructor(errorCode: String, msg: String) : super() {
        this.errorCode = errorCode
        // the given message is used as-is, without a local resource text
        this.errorMsgResId = -1
        this.errorMsg = msg
    }

    constructor() : super()

    constructor(errorCode: String) : super() {
        this.errorCode = errorCode
        this.errorMsgResId = ErrorCodeConstants.getErrorMsg(errorCode)
    }

    companion object {

        fun handleNetException(e: Throwable?): HttpError? {
            // A null or unrecognised throwable falls through to code 1000, and an existing
            // HttpError is returned unchanged.
            return when (e) {
                is ConnectException -> HttpError("1000")
                is SocketTimeoutException -> HttpError("1002")
                is UnknownHostException -> HttpError("1006")
                is JSONException -> HttpError("1007")
                is SSLException -> HttpError("1006")
                is ParseException -> HttpError("1007")
                is HttpException -> HttpError().apply {
                    this.httpResultCode = e.code()
                    this.errorCode = when {
                        // Server errors (500 and up) map to 1004; every other HTTP status,
                        // including 4xx, maps to 1000.
                        e.code() >= 500 -> "1004"
                        else -> "1000"
                    }
                }
                is HttpError -> e
                else -> HttpError("1000")
            }
        }
    }
}
