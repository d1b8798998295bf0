/*
 * Retrofit request-body converter that writes a value as JSON through a Gson TypeAdapter into an
 * in-memory buffer, then sends those bytes with a UTF-8 JSON content type.
 */
package com.pridavio.component.khttp.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter

class CustomGsonRequestBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    @Throws(IOException::class)
    override fun convert(value: T & Any): RequestBody {
        val buffer = Buffer()
        // use closes the writer, which flushes the JSON into the buffer before readByteString
        // reads it.
        gson.newJsonWriter(OutputStreamWriter(buffer.outputStream(), Charsets.UTF_8)).use {
            adapter.write(it, value)
        }
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), buffer.readByteString())
    }
}
