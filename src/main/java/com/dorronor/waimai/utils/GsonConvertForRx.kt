/*
 * Meant as an RxJava map step from the raw answer string to a typed object.
 */
package com.dorronor.waimai.utils

import com.google.gson.Gson
import io.reactivex.functions.Function
import org.json.JSONObject
import java.lang.reflect.ParameterizedType

/**
 * Turns a server answer into T, the type argument of the anonymous subclass
 * (`object : GsonConvertForRx<BaseResponse<X>>() {}`). An answer whose error is not "0" fails the
 * stream with [ServerErrorException] carrying the server's message.
 */
abstract class GsonConvertForRx<T> : Function<String, T> {

    class ServerErrorException(message: String?) : Exception(message)

    override fun apply(json: String): T {
        val answer = JSONObject(json)
        /**
         * A missing error key counts as success, and a numeric 0 also reads as the string 0.
         */
        if (answer.optString("error", "0") != "0") {
            throw ServerErrorException(answer.optString("message"))
        }
        /**
         * Works only on a direct subclass that fixes T. A subclass that gives no type argument
         * fails this cast.
         */
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return Gson().fromJson(json, type)
    }
}
