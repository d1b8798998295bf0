/*
 * Subscribes to network result streams, passing any upstream Throwable through
 * HttpError.handleNetException and giving the result to the subclass's onError; completion does
 * nothing.
 */
package com.pridavio.component.khttp.response

import com.pridavio.component.khttp.rx.error.HttpError

import io.reactivex.subscribers.ResourceSubscriber

/**
 * 网络请求结果的订阅者，可以处理网络的成功结果和结果异常
 *
 */
abstract class NetSubscriber<T> : ResourceSubscriber<T>() {
    override fun onComplete() {
    }

    override fun onError(t: Throwable?) {

        val httpError = HttpError.handleNetException(t)
        onError(httpError)
    }

    abstract fun onError(httpError: HttpError?)
}
