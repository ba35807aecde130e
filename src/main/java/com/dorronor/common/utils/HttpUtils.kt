package com.dorronor.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Every server request: a form POST to Api.BASE_URL with API=<path>, data=<JSON body> and
 * TOKEN=<Api.TOKEN>. The reply is the envelope {"error", "message", "data"}; error "0" is success.
 * A reply with the not-logged-in code also ends the stored login (Utils.exit).
 */
object HttpUtils {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
    private val mainHandler = Handler(Looper.getMainLooper())
    val gson = Gson()

    /**
     * The reply body of a successful request. A server error arrives as an IllegalStateException
     * with the server's message; no reply as an IOException.
     */
    @JvmStatic
    fun postWithObserver(path: String, json: String?): Flowable<String> =
        Flowable.fromCallable {
            val body = try {
                client.newCall(request(path, json, null)).execute().use { read(it) }
            } catch (e: Exception) {
                throw networkError(e)
            }
            checked(body)
        }.subscribeOn(Schedulers.io())

    /** The same, with the reply parsed into BaseResponse<T>. */
    @JvmName("postWithObserverTyped")
    inline fun <reified T> postWithObserver(path: String, json: String?): Flowable<BaseResponse<T>> =
        postWithObserver(path, json).map { gson.fromJson<BaseResponse<T>>(it, object : TypeToken<BaseResponse<T>>() {}.type) }

    /**
     * Hands the raw reply to onSuccess whatever its error code; onErrorAnimate when no reply came.
     * showDialog shows a waiting dialog meanwhile.
     */
    @JvmStatic
    fun postUrl(context: Context?, path: String, json: String?, showDialog: Boolean, callback: OnRequestSuccessCallback) {
        callback.onBeforeAnimate()
        if (showDialog) ProgressDialogUtil.showProgressDialog(context)
        enqueue(path, json, null) { body, _ ->
            if (body != null) errorOf(body)?.let { Utils.exit(context, it) }
            mainHandler.post {
                if (showDialog) ProgressDialogUtil.dismiss(context)
                if (body != null) callback.onSuccess(path, body) else callback.onErrorAnimate()
            }
        }
    }

    /**
     * Parses the reply into the callback's T (its generic type) and calls onSuccess; a server
     * error or no reply calls onFailure with the message to show. The name of the data model is
     * sent as the form field "model", for the paths that answer each model in its own shape.
     */
    @JvmStatic
    fun <T> postUrlWithBaseResponse(context: Context?, path: String, json: String?, showDialog: Boolean, callback: OnRequestSuccess<T>) {
        val type = (callback.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        if (showDialog) ProgressDialogUtil.showProgressDialog(context)
        enqueue(path, json, modelOf(type)) { body, error ->
            var failure = error
            var data: T? = null
            if (body != null) {
                try {
                    data = gson.fromJson<T>(checked(body), type)
                } catch (e: Exception) {
                    failure = e
                }
            }
            mainHandler.post {
                if (showDialog) ProgressDialogUtil.dismiss(context)
                if (failure == null) callback.onSuccess(path, data) else callback.onFailure(failure)
                callback.onAfter()
            }
        }
    }

    private fun request(path: String, json: String?, model: String?): Request {
        val form = FormBody.Builder().add("API", path)
        if (!json.isNullOrEmpty()) form.add("data", json)
        Api.TOKEN?.let { form.add("TOKEN", it) }
        model?.let { form.add("model", it) }
        return Request.Builder().url(Api.BASE_URL).post(form.build()).build()
    }

    /** done gets the reply body, or the exception when none came; it runs off the main thread. */
    private fun enqueue(path: String, json: String?, model: String?, done: (String?, Exception?) -> Unit) {
        val call = try {
            client.newCall(request(path, json, model))
        } catch (e: Exception) {
            // No base URL, or one that is not a URL.
            done(null, networkError(e))
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = done(null, networkError(e))

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    response.use { read(it) }
                } catch (e: IOException) {
                    return done(null, networkError(e))
                }
                done(body, null)
            }
        })
    }

    private fun read(response: Response): String {
        if (!response.isSuccessful) throw IOException("HTTP " + response.code())
        return response.body()!!.string()
    }

    private fun networkError(e: Exception) =
        IOException(MyApplication.getContext().getString(R.string.server_network_error), e)

    /** The error code of an envelope other than "0", or null for success. */
    private fun errorOf(body: String): String? = try {
        JsonParser.parseString(body).asJsonObject.get("error")?.asString.takeIf { it != "0" }
    } catch (e: Exception) {
        null
    }

    private fun checked(body: String): String {
        val envelope = JsonParser.parseString(body).asJsonObject
        val error = envelope.get("error")?.asString
        if (error != "0") {
            Utils.exit(MyApplication.getContext(), error)
            val message = envelope.get("message")
            throw IllegalStateException(if (message == null || message.isJsonNull) null else message.asString)
        }
        return body
    }

    /** BaseResponse<X> gives "X". */
    private fun modelOf(type: Type): String? {
        var model = (type as? ParameterizedType)?.actualTypeArguments?.get(0)
        if (model is ParameterizedType) model = model.rawType
        return (model as? Class<*>)?.simpleName
    }
}
