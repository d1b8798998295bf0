package com.pridavio.component.khttp.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Retrofit converter factory: a response is decoded with Gson only if its codeName field equals
 * code. Requests are encoded with Gson unchanged.
 */
class CustomGsonConverterFactory private constructor(
    val gson: Gson,
    private val codeName: String,
    private val code: String,
    private val msgName: String
) :
    Converter.Factory() {

    @Suppress("UNCHECKED_CAST")
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // This never returns null, so Retrofit asks no later factory for any type. Register this
        // one last.
        val adapter = gson.getAdapter(TypeToken.get(type))
        // The cast is needed because the adapter's type is known only at runtime, from type.
        return CustomGsonResponseBodyConverter(gson, adapter as TypeAdapter<Any>, codeName, code, msgName)
    }

    @Suppress("UNCHECKED_CAST")
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Same lookup as for responses, with no result-code check on the way out.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return CustomGsonRequestBodyConverter(gson, adapter as TypeAdapter<Any>)
    }

    companion object {
        /**
         *Construct an instance using a default `Gson` instance for conversion.
         *
         *
         *The created instance will look for the following strings to process the request result：codeName/code，msgName
         * @param codeName the json key of the request result code
         * @param code the json success code value of the request result code
         * @param msgName the json key of the request result msg code
         */
        fun create(codeName: String, code: String, msgName: String): CustomGsonConverterFactory? =
            create(Gson(), codeName, code, msgName)

        /**
         *Construct an instance using a default `Gson` instance for conversion.
         * The default result processing codeName is "code" , code is "200", msgName is "msg"
         */
        fun create(): CustomGsonConverterFactory? = create(Gson())

        /**
         *Construct an instance using `gson`. A `null` value throws a [NullPointerException].
         *
         *
         * The created instance will look for the following strings to process the request result：codeName/code，msgName
         * @param gson the gson object
         * @param codeName the json key of the request result code
         * @param code the json success code value of the request result code
         * @param msgName the json key of the request result msg code
         */
        fun create(
            gson: Gson?,
            codeName: String = "code",
            code: String = "200",
            msgName: String = "msg"
        ): CustomGsonConverterFactory? = gson?.let {
            // Despite the nullable return type, this yields an instance or throws. It never
            // returns null.
            CustomGsonConverterFactory(
                it, codeName, code, msgName
            )
        } ?: throw NullPointerException("gson == null")
    }


}
