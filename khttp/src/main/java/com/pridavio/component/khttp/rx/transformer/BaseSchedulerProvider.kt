/*
 * Supplies background and UI schedulers, plus a transformer for putting an Observable stream on
 * them.
 */
package com.pridavio.component.khttp.rx.transformer

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

interface BaseSchedulerProvider {

    fun io(): Scheduler

    fun ui(): Scheduler

    fun <T> applySchedulers(): ObservableTransformer<T, T>
}
