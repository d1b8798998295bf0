/*
 * Builds a JSON request body fluently from a JSONObject that the addParams overloads fill.
 * setParams switches the builder to a JSON array. builder() sends the object if present, otherwise
 * the array, otherwise "{}", always as application/json. Instances come only from create().
 */
package com.pridavio.component.khttp.request

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

open class RequestBodyBuilder private constructor() {
    private var json: JSONObject? = JSONObject()
    private var jsonArray: JSONArray? = null

    /**
     *添加Params
     */
    fun addParams(key: String, value: Any?): RequestBodyBuilder {
        // With org.json, putting a null value removes the key instead of storing JSON null.
        json?.put(key, value)
        return this
    }

    /**
     *设置params array类型的值
     */
    fun setParams(value: String?) {
        // Clearing json makes every later addParams call a no-op and makes builder() emit the
        // array.
        json = null
        // JSONArray parsing throws JSONException when the text is not an array.
        jsonArray = JSONArray(value)
    }

    fun builder(): RequestBody {
        return if (json != null) {
            RequestBody.create(
                MediaType.parse(BODY_CONTENT_TYPE), json.toString()
            )
        } else if (jsonArray != null) {
            RequestBody.create(
                MediaType.parse(BODY_CONTENT_TYPE), jsonArray.toString()
            )
        } else {
            RequestBody.create(
                MediaType.parse(BODY_CONTENT_TYPE), "{}"
            )
        }
    }

    companion object {

        const val BODY_CONTENT_TYPE = "application/json"

        fun create(): RequestBodyBuilder {
            return RequestBodyBuilder()
        }
    }

    /**
     *添加Params
     */
    fun addParams(key: String, value: String?): RequestBodyBuilder {
        // Null or blank strings, e.g. "  ", are stored as "" so the key is still sent.
        json?.put(key, if(value.isNullOrBlank())"" else  value)
        return this
    }

    /**
     *添加Params
     */
    fun addParams(key: String, value: Long?): RequestBodyBuilder {
        json?.put(key, value)
        return this
    }

    /**
     *添加Params
     */
    fun addParams(key: String, value: JSONArray?): RequestBodyBuilder {
        json?.put(key, value)
        return this
    }

    /**
     *添加Params
     */
    fun addParams(key: String, value: Int?): RequestBodyBuilder {
        json?.put(key, value)
        return this
    }

    /**
     *添加Params
     */
    fun addParams(key: String, value: Double?): RequestBodyBuilder {
        json?.put(key, value)
        return this
    }
}
