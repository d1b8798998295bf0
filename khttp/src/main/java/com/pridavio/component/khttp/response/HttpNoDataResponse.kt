package com.pridavio.component.khttp.response

import androidx.annotation.Keep

/**
 * 网络请求结果---无数据的返回类型
 *
 */
@Keep
data class HttpNoDataResponse(val code: String, val msg: String)
