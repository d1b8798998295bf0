/*
 * Turns a Retrofit response body into a typed value only when its JSON envelope carries the
 * expected success code. convert parses the body with org.json to check the code field. On a
 * mismatch it throws HttpError with the message field or a fallback text. On a match it reads the
 * same text again through the Gson adapter. A body that is not a JSON object, or that yields a
 * null result, ends in HttpError("1007").
 */
package com.pridavio.component.khttp.gson

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import com.pridavio.component.khttp.rx.error.HttpError
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Converter
import okhttp3.ResponseBody
import java.io.IOException
import kotlin.io.use

class CustomGsonResponseBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>,
    private val codeName: String = "code",
    private val code: String = "200",
    private val msgName: String = "msg",
) : Converter<ResponseBody, T> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T? {
        return value.use {
            // The body stream can be read only once, so its text is kept and reused for both the
            // envelope check and the Gson read.
            val response = it.string()
            val json: JSONObject? = try {
                JSONObject(response)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
            if (json != null) {
                // optString gives an empty string for an absent key, so a missing code counts as a
                // mismatch; e.g. "500" against "200" throws HttpError("500", msg).
                json.optString(codeName)?.let { resultCode ->
                    if (resultCode != code) {
                        val message =
                            if (msgName.isNotEmpty() && json.has(msgName)) json.optString(msgName) else "Request failed!"
                        value.close()
                        throw HttpError(resultCode, message)
                    }
                    val inputStream = response.byteInputStream()
                    val jsonReader = gson.newJsonReader(inputStream.reader(charset("UTF-8")))
                    val result = adapter.read(jsonReader)
                    // Trailing content after the value, such as a second object, is rejected
                    // instead of ignored.
                    if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw JsonIOException("JSON document was not fully consumed.")
                    }
                    if (result != null) {
                        return result
                    }
                }
            }
            // no parsable body, no result code or no result
            throw HttpError("1007")
        }
    }
}
