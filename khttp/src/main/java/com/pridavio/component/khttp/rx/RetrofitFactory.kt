/*
 * Builds a single shared Retrofit client that creates service interfaces. Callers get the
 * singleton from the companion's lazy retrofitFactory, configure it through either
 * initRetrofitFactory overload, then call createService. Both overloads share mInitLock and
 * isInit, so only the first initialisation that gets past its checks takes effect. Each client
 * uses no proxy, 30-second connect, read and write timeouts, an RxJava2 call adapter and a Gson
 * converter built from the response field names and success code.
 */
package com.pridavio.component.khttp.rx

import android.content.Context

import com.pridavio.component.khttp.gson.CustomGsonConverterFactory

import java.lang.ref.WeakReference
import java.net.Proxy
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Retrofit构建工厂类
 *
 */
class RetrofitFactory private constructor() {

    /**
     * Guards isInit and every field set during initialisation, across both overloads.
     */
    private val mInitLock: Any = Any()

    //retrofit连接超时时间
    private val HTTP_TIME_OUT = 30L

    /**
     * Set only inside initialisation; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var retrofitBaseUrl: String

    val context: Context?
        get() = contextWeakReference?.get()

    /**
     * Held weakly so the factory does not keep the Context alive; context returns null before
     * initialisation or once the Context is collected.
     */
    private var contextWeakReference: WeakReference<Context>? = null

    private var isInit = false

    private var mRetrofit: Retrofit? = null

    fun initRetrofitFactory(builder: Builder) {
        synchronized(mInitLock) {
            if (!isInit) {
                // Without a context this returns before isInit is set, so a later call can still
                // initialise the factory.
                val context = builder.context ?: return

                isInit = true

                if (contextWeakReference == null)
                    contextWeakReference = WeakReference(context)

                retrofitBaseUrl = builder.baseUrl

                //adds the interceptors held in "interceptorSet"
                var mClientBuilder = OkHttpClient.Builder()
                        .proxy(Proxy.NO_PROXY)
                        .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                        .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                        .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)


                // A LinkedHashSet keeps insertion order, so interceptors run in the order
                // addInterceptor was called, and adding the same instance twice has no effect.
                builder.interceptorSet.forEach {
                    mClientBuilder.addInterceptor(it)
                }

                val okHttpClient = mClientBuilder.build()

                // The converter gets the Builder's response field names and success code, which
                // default to code, 200 and msg.
                mRetrofit = Retrofit.Builder()
                        .baseUrl(retrofitBaseUrl)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(CustomGsonConverterFactory.create(
                                builder.responseCodeName,
                                builder.responseCode,
                                builder.responseMsgName
                        ))
                        .client(okHttpClient)
                        .build()
            }
        }
    }

    /**
     * Overload without interceptors; because context is non-null here, the first call always
     * initialises the factory.
     */
    fun initRetrofitFactory(
            context: Context,
            baseUrl: String,
            responseCodeName: String = "code",
            responseCode: String = "200",
            responseMsgName: String = "msg"
    ) {
        synchronized(mInitLock) {
            if (!isInit) {
                isInit = true

                if (contextWeakReference == null)
                    contextWeakReference = WeakReference(context)

                retrofitBaseUrl = baseUrl

                val okHttpClient = OkHttpClient.Builder()
                        .proxy(Proxy.NO_PROXY)
                        .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                        .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                        .writeTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                        .build()

                mRetrofit = Retrofit.Builder()
                        .baseUrl(retrofitBaseUrl)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(CustomGsonConverterFactory.create(
                                responseCodeName,
                                responseCode,
                                responseMsgName
                        ))
                        .client(okHttpClient)
                        .build()
            }
        }
    }


    companion object {
        /**
         * Created once, on first access and under a lock, so every caller shares one instance and
         * one initialisation state.
         */
        val retrofitFactory: RetrofitFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitFactory() }

        class Builder {

            internal var context: Context? = null
            internal var baseUrl = ""
            internal var responseCodeName = "code"
            internal var responseCode = "200"
            internal var responseMsgName = "msg"

            internal var interceptorSet = LinkedHashSet<Interceptor>()

            fun setContext(context: Context): Builder {
                this.context = context
                return this
            }

            fun setBaseUrl(baseUrl: String): Builder {
                this.baseUrl = baseUrl
                return this
            }

            fun setResponseParameter(
                    responseCodeName: String,
                    responseCode: String,
                    responseMsgName: String
            ): Builder {
                this.responseCodeName = responseCodeName
                this.responseCode = responseCode
                this.responseMsgName = responseMsgName
                return this
            }

            fun addInterceptor(interceptor: Interceptor): Builder {
                this.interceptorSet.add(interceptor)
                return this
            }

        }
    }

    /**
     * Returns null until initialisation has built mRetrofit, so calls before initRetrofitFactory
     * give no service.
     */
    fun <T> createService(clz: Class<T>?): T? = mRetrofit?.create(clz)
}
