/*
 * Exercises the khttp stack against MockWebServer under Robolectric: a Retrofit service from
 * RetrofitFactory posts bodies, and call() passes each response through ResponseMapper's
 * transformers into a NetSubscriber. The checks cover the exact JSON sent and its content type, a
 * code 200 envelope unwrapped to its data, and a non-200 code becoming an HttpError with the
 * server's code and message. They also cover HTTP and connection failures mapped to fixed codes
 * and resource text, RequestBodyBuilder's parameter rules, and the exception types that
 * handleNetException maps.
 */
package com.pridavio.component.khttp

import android.os.Looper
import com.pridavio.component.khttp.request.HttpInterceptor
import com.pridavio.component.khttp.request.RequestBodyBuilder
import com.pridavio.component.khttp.response.HttpResponse
import com.pridavio.component.khttp.response.NetSubscriber
import com.pridavio.component.khttp.response.ResponseMapper
import com.pridavio.component.khttp.rx.RetrofitFactory
import com.pridavio.component.khttp.rx.error.HttpError
import io.reactivex.Flowable
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

@RunWith(RobolectricTestRunner::class)
class KHttpTest {

    data class Item(val name: String, val count: Int)

    interface Api {
        @POST("items")
        fun post(@Body body: RequestBody): Flowable<HttpResponse<Item>>

        @POST("items")
        fun postItem(@Body item: Item): Flowable<HttpResponse<Item>>

        @POST
        fun postTo(@Url url: String, @Body item: Item): Flowable<HttpResponse<Item>>
    }

    /** Subscribes as an app does and idles the main looper until onNext or onError is reached. */
    private fun call(flowable: Flowable<HttpResponse<Item>>): Any? {
        // Null means still waiting; after 10 seconds call returns null and the caller's assertion
        // fails.
        var result: Any? = null
        flowable.compose(ResponseMapper.handleCommonNetResults())
            .compose(ResponseMapper.rxSchedulerHelper())
            .subscribe(object : NetSubscriber<Item>() {
                override fun onNext(t: Item) {
                    result = t
                }

                override fun onError(httpError: HttpError?) {
                    result = httpError
                }
            })
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Idling the main looper runs whatever the scheduler transformer has queued there.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    /**
     * Writes the body into a buffer and reads it back as UTF-8 text.
     */
    private fun text(body: RequestBody) = Buffer().also { body.writeTo(it) }.readUtf8()

    @Test
    fun callsServerAndMapsErrors() {
        val app = RuntimeEnvironment.getApplication()
        val server = MockWebServer()
        server.start()
        // The base URL points at the local server, so the relative "items" path resolves to it.
        RetrofitFactory.retrofitFactory.initRetrofitFactory(
            RetrofitFactory.Companion.Builder().setContext(app).setBaseUrl(server.url("/").toString())
                .addInterceptor(HttpInterceptor.headerInterceptor())
        )
        val api = RetrofitFactory.retrofitFactory.createService(Api::class.java)!!
        val ok = """{"code":"200","msg":"ok","data":{"name":"pen","count":2}}"""

        server.enqueue(MockResponse().setBody(ok))
        // The response's data is unwrapped whatever was sent, and the builder writes count 2 as a
        // number.
        assertEquals(Item("pen", 2), call(api.post(RequestBodyBuilder.create().addParams("name", "pen").addParams("count", 2).builder())))
        assertEquals("""{"name":"pen","count":2}""", server.takeRequest().body.readUtf8())

        server.enqueue(MockResponse().setBody(ok))
        // The Item is serialized by the Gson converter, which sets the Content-Type checked below.
        assertEquals(Item("pen", 2), call(api.postItem(Item("cup", 3))))
        val sent = server.takeRequest()
        assertEquals("""{"name":"cup","count":3}""", sent.body.readUtf8())
        assertEquals("application/json; charset=UTF-8", sent.getHeader("Content-Type"))

        // HTTP succeeds, but code "401" in the body leads to onError with the server's code and
        // message.
        server.enqueue(MockResponse().setBody("""{"code":"401","msg":"log in first","data":null}"""))
        val refused = call(api.postItem(Item("cup", 3))) as HttpError
        assertEquals("401" to "log in first", refused.errorCode to refused.errorMsg)

        server.enqueue(MockResponse().setResponseCode(503))
        val down = call(api.postItem(Item("cup", 3))) as HttpError
        // An HTTP 503 maps to "1004", with a message of the status, the resource text and a
        // trailing space.
        assertEquals("1004" to "503 " + app.getString(R.string.base_net_remote_service_error) + " ", down.errorCode to down.errorMsg)

        // Starting and then shutting down the server gives a URL where nothing listens, so the
        // connection fails with code "1000".
        val closed = MockWebServer().apply { start(); shutdown() }.url("/items").toString()
        val unreachable = call(api.postTo(closed, Item("cup", 3))) as HttpError
        assertEquals("1000" to app.getString(R.string.base_net_connect_error) + " ", unreachable.errorCode to unreachable.errorMsg)
        server.shutdown()
    }

    @Test
    fun requestBodyBuilderRules() {
        // A blank string and a null String become "", a null Long is dropped, and 1 stays a
        // number.
        assertEquals("""{"a":"","b":"","c":1}""", text(RequestBodyBuilder.create().addParams("a", " ")
            .addParams("b", null as String?).addParams("n", null as Long?).addParams("c", 1).builder()))
        val array = RequestBodyBuilder.create()
        // Raw text set with setParams is sent as is, and the later addParams has no effect on it.
        array.setParams("""[1,"x"]""")
        array.addParams("a", 1)
        assertEquals("""[1,"x"]""", text(array.builder()))
    }

    @Test
    fun handleNetExceptionMapsCauses() {
        val causes = listOf(SocketTimeoutException(), UnknownHostException(), JSONException("x"), ParseException("x", 0))
        // A timeout maps to "1002", an unknown host to "1006", and both JSON and parse errors to
        // "1007".
        assertEquals(listOf("1002", "1006", "1007", "1007"), causes.map { HttpError.handleNetException(it)?.errorCode })
        val error = HttpError("401", "log in first")
        // An HttpError passed in comes back as the same object.
        assertSame(error, HttpError.handleNetException(error))
    }
}
