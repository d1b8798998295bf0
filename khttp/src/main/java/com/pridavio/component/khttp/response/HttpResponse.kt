package com.pridavio.component.khttp.response

import androidx.annotation.Keep

/**
 * 网络请求结果
 *
 */
@Keep
data class HttpResponse<T>(val code: String, val msg: String, val data: T)
