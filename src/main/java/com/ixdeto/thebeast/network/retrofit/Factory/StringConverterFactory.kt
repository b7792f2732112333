package com.ixdeto.thebeast.network.retrofit.Factory

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Hands response bodies on as the raw String, for calls declared as `Observable<String>`; the
 * callers parse the text themselves (Gson). Other types are left to the next factory.
 */
class StringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        return if (type == String::class.java) {
            Converter<ResponseBody, String> { body -> body.use { it.string() } }
        } else {
            null
        }
    }

    companion object {
        fun create(): StringConverterFactory {
            return StringConverterFactory()
        }
    }
}
