/*
 * Sends an SMS verification code and exposes the outcome as LiveData: getValidateCode posts the
 * number and an optional image code, parses the reply on an IO thread and handles it on the main
 * thread. The reply either sets showImageCodeFlag to ask for an image code, or shows a toast,
 * starts a countdown published through countDownResult and sets sendSmsSuccessFlag.
 */
package com.dorronor.common.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.model.ValidateCodeBean
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.register
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class ValidateCodeViewModel(application: Application) : BaseViewModel(application) {

    private var countdownDisposable: Disposable? = null
    val showImageCodeFlag = MutableLiveData<Boolean>()
    val countDownResult = MutableLiveData<Long>()
    val internationalCode = MutableLiveData<String>().apply { value = "86" }
    val phoneNum = MutableLiveData<String>()
    val sendSmsSuccessFlag = MutableLiveData<Boolean>()
    // 表示是否当前正在显示输入短信验证码窗口
    var inputCodeWindow = false
    // 当前登录信息（微信登录的时候用）
    var weChatAuthInfo: WeChatLoginBean? = null
    /**
     * 是否登录成功
     */
    val loginSuccessFlag = MutableLiveData<Boolean>()
    // 客服电话号码
    val servicePhone = MutableLiveData<String>()

    fun markLoginSuccess() {
        loginSuccessFlag.value = true
    }

    /**
     * Posts phoneNum as "mobile" and shows the result through the LiveData fields above.
     */
    fun getValidateCode(phoneNum: String, imageCode: String? = null) {
        Log.e("test", "getValidateCode")
        // img_code is added only when an image code is given, so the first request sends the
        // mobile number alone.
        val json = JSONObject().apply {
            put("mobile", phoneNum)
            imageCode?.run { put("img_code", this) }
        }
        this.phoneNum.value = phoneNum
        val disposable = HttpUtils.postWithObserver("magic/sendsms", json.toString())
            .map {
                // The anonymous TypeToken keeps the generic type, so Gson builds a
                // ValidateCodeBean inside BaseResponse rather than a raw map.
                Gson().fromJson<BaseResponse<ValidateCodeBean>>(
                    it,
                    object : TypeToken<BaseResponse<ValidateCodeBean>>() {}.type
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : AbsApiSubscriber<BaseResponse<ValidateCodeBean>>() {
                override fun onSuccess(t: BaseResponse<ValidateCodeBean>?) {
                    t?.data?.let {
                        // An sms_code of "1" sets the flag to ask for an image code and skips the
                        // toast and countdown; any other value clears the flag and counts as sent.
                        // Null data changes nothing.
                        showImageCodeFlag.value = "1" == it.sms_code
                        if ("1" != it.sms_code) {
                            Toast.makeText(getApplication(), R.string.短信已发送, Toast.LENGTH_SHORT).show()
                            startCountDown()
                            sendSmsSuccessFlag.value = true
                        }
                    }
                }

                override fun onFailure(t: Throwable?, error: String?) {
                    // An IllegalStateException shows its own message; otherwise the error string
                    // is shown, and a null error shows nothing.
                    if (t is IllegalStateException)
                        Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                    else
                        error?.run { Toast.makeText(getApplication(), this, Toast.LENGTH_SHORT).show() }
                }
            })
        register(disposable, this)
    }

    private fun startCountDown() {
        // Disposing any earlier countdown first means a resend restarts from 60 rather than
        // leaving two timers writing to countDownResult.
        if (countdownDisposable != null && !countdownDisposable!!.isDisposed)
            countdownDisposable?.dispose()
        // interval emits 0, 1, 2 and so on starting at once, take(61) stops after 61 ticks, and 60
        // - it maps them to 60, 59 down to 0; for example, the tick at 45 seconds publishes 15.
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(61)
            .map { 60 - it }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(l: Long) {
                    countDownResult.value = l
                }
            })
    }

}
