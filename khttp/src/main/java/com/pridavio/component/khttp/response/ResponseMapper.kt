/*
 * Supplies RxJava Flowable transformers for network calls. One moves subscription onto the io
 * scheduler and delivery onto the Android main thread. The other unwraps HttpResponse envelopes,
 * emitting the data when the code matches and an HttpError otherwise.
 */
package com.pridavio.component.khttp.response

import com.pridavio.component.khttp.rx.error.HttpError

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 处理网络结果工具类
 *
 */
object ResponseMapper {
    /**
     * 关联起来改变线程
     */
    fun <T> rxSchedulerHelper(): FlowableTransformer<T, T>? {
        // Meant for compose, so upstream work runs on io threads and every emission is observed on
        // the main thread.
        return FlowableTransformer { observable ->
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }


    /**
     * 处理通用网络返回结果
     */
    fun <T> handleCommonNetResults(
            successCode: String = "200"
    ): FlowableTransformer<HttpResponse<T>, T> {
        return FlowableTransformer { upstream ->
            upstream.flatMap {
                // Codes are compared as exact strings, so with the default "200" a code of "0200"
                // becomes an HttpError carrying the server's code and msg.
                if (it.code == successCode) {
                    createData(it.data)
                } else {
                    Flowable.error(HttpError(
                            it.code,
                            it.msg
                    ))
                }
            }
        }
    }

    /**
     * 简单包装一下数据，返回Flowable
     */
    internal fun <T> createData(t: T): Flowable<T> {
        return Flowable.create({
            try {
                it.onNext(t)
                it.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
    }
}
