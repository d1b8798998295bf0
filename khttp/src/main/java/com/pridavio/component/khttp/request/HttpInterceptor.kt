/*
 * Supplies an OkHttp interceptor that copies each request through newBuilder and passes the
 * rebuilt, unchanged request on down the chain.
 */
package com.pridavio.component.khttp.request

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object HttpInterceptor {

    /**
     *请求头拦截器，当前按原样重建请求后继续
     */
    fun headerInterceptor() = object: Interceptor{
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder: Request.Builder = request.newBuilder()
            return chain.proceed(builder.build())
        }}

}
