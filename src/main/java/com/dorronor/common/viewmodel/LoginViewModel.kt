/*
 * Runs phone-code, password and WeChat sign-in, password changes and phone rebinding through one
 * request pipeline: each method builds a JSON body, POSTs it with HttpUtils, maps the reply with
 * GsonConvertForRx, does the network work on the io scheduler and handles the result on the main
 * thread. Results reach the UI only through the Boolean LiveData flags, which this code only ever
 * sets to true, and through toasts. The sign-in paths share state: on success they write the token
 * into Api.TOKEN, persist the user and token with Hawk, then raise loginSuccessFlag and post a
 * loginSuccess EventBus message. A wxbind reply from loginByWeChat raises needWeChatBindFlag
 * instead of signing in.
 */
package com.dorronor.common.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.MutableLiveData

import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.register
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.net.AbsApiSubscriber
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.utils.GsonConvertForRx
import com.orhanobut.hawk.Hawk
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class LoginViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Five methods can raise this: loginByValidateCode, loginAuth, loginByWeChat on a wxlogin
     * reply, bindWeChat and loginByAccount; nothing here sets it back to false.
     */
    val loginSuccessFlag = MutableLiveData<Boolean>()

    /**
     * Raised only by loginByWeChat when the server answers with wxtype wxbind; on that path no
     * token or user is stored.
     */
    val needWeChatBindFlag = MutableLiveData<Boolean>()

    /**
     * Raised by retrievePassword as soon as its success callback runs.
     */
    val modifyPasswordSuccessFlag = MutableLiveData<Boolean>()

    /**
     * Raised by forgetPassword on success, together with a change_success toast.
     */
    val forgetPasswordFlag = MutableLiveData<Boolean>()

    /**
     * Raised by changeBindPhone on success, together with a change_success toast.
     */
    val changeBindPhoneFlag = MutableLiveData<Boolean>()

    /**
     * 验证码登录
     */
    fun loginByValidateCode(phoneNum: String, validateCode: String, context: Context? = null) {
        // Both this method and loginByAccount post to client/passport/login; the body tells them
        // apart, sms_code here versus passwd there, and only the account path also sends
        // register_id.
        val json = JSONObject()
        json.put("mobile", phoneNum)
        json.put("sms_code", validateCode)
        val bodyString = json.toString()
        // Work runs on the io scheduler and the callbacks come back on the main thread, which the
        // LiveData value setter and the Toasts below need; the context may be null, its default,
        // when handed to DialogTransformer.
        val subscription = HttpUtils.postWithObserver("client/passport/login", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        t?.let {
                            val data = it.data
                            // A reply with null data or an empty token is dropped silently: no
                            // token is stored, no flag is raised and no toast is shown.
                            if (data != null && !TextUtils.isEmpty(data.token)) {
                                // The token is set and persisted before the flag and the event
                                // fire, so anything reacting to either already finds Api.TOKEN and
                                // the Hawk entries filled in.
                                Api.TOKEN = data.token
                                Hawk.put("user", data)
                                Hawk.put("user_token", data.token)
                                loginSuccessFlag.value = true
                                // Components outside this view model learn of the sign-in through
                                // this EventBus message in addition to loginSuccessFlag.
                                EventBus.getDefault().post(MessageEvent("loginSuccess"))
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // Only an IllegalStateException shows its own message; any other throwable
                        // falls back to the error text, and if that is null only the stack trace
                        // is printed and the user sees nothing.
                        if (t is IllegalStateException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 登录鉴权
     */
    fun loginAuth(loginToken: String, context: Context? = null) {
        // Exchanges a login token for a session; the reply is handled like loginByValidateCode,
        // including the non-empty token check before anything is stored.
        val json = JSONObject()
        json.put("logintoken", loginToken)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/passport/loginverify", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        t?.let {
                            val data = it.data
                            if (data != null && !TextUtils.isEmpty(data.token)) {
                                Api.TOKEN = data.token
                                Hawk.put("user", data)
                                Hawk.put("user_token", data.token)
                                loginSuccessFlag.value = true
                                EventBus.getDefault().post(MessageEvent("loginSuccess"))
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // This path shows the throwable's own message only for
                        // GsonConvertForRx.ServerErrorException; an IllegalStateException here
                        // falls through to the error text instead.
                        if (t is GsonConvertForRx.ServerErrorException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 微信登录鉴权
     */
    fun doWeChatAuth(activity: Activity, listener: UMAuthListener) {
        // If WeChat is already authorized in UMShareAPI, that authorization is deleted first and
        // the platform info is fetched only from the deletion's onComplete; otherwise it is
        // fetched at once, and in both cases the result goes to the caller's listener.
        val isAuthorize = UMShareAPI.get(activity).isAuthorize(activity, SHARE_MEDIA.WEIXIN)
        if (isAuthorize) {
            // Clear the previous authorization first, then fetch the platform info again
            UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(platform: SHARE_MEDIA?) {
                }

                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener)
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                }
            })
        } else {
            UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener)
        }
    }

    /**
     * 微信登录
     */
    fun loginByWeChat(weChatLoginBean: WeChatLoginBean, context: Context? = null) {
        // Android's JSONObject.put removes a key when its value is null, so a bean without openid,
        // unionid, name or imageUrl yields a body that simply lacks that field.
        val json = JSONObject()
        json.put("wx_openid", weChatLoginBean.openid)
        json.put("wx_unionid", weChatLoginBean.unionid)
        json.put("wx_nickname", weChatLoginBean.name)
        json.put("wx_headimgurl", weChatLoginBean.imageUrl)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/passport/wxlogin", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        t?.let {
                            val data = it.data
                            // Only null data is rejected here; the token is not checked for
                            // emptiness on this path.
                            if (data != null) {
                                // The wxtype decides the outcome: wxlogin signs in like the other
                                // methods, wxbind only raises needWeChatBindFlag, and any other
                                // value leaves every flag untouched without a toast.
                                if (data.wxtype == "wxlogin") {
                                    Api.TOKEN = data.token
                                    Hawk.put("user", data)
                                    Hawk.put("user_token", data.token)
                                    loginSuccessFlag.value = true
                                    EventBus.getDefault().post(MessageEvent("loginSuccess"))
                                } else if (data.wxtype == "wxbind") {
                                    needWeChatBindFlag.value = true
                                }
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // As in loginAuth, the throwable's own message is shown only for
                        // GsonConvertForRx.ServerErrorException.
                        if (t is GsonConvertForRx.ServerErrorException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 微信登录绑定手机号
     */
    fun bindWeChat(weChatLoginBean: WeChatLoginBean, phoneNum: String, validateCode: String, context: Context? = null) {
        // Sends the phone number and SMS code together with Api.REGISTRATION_ID and the same four
        // WeChat fields as loginByWeChat, each of which is dropped from the body when null.
        val json = JSONObject()
        json.put("mobile", phoneNum)
        json.put("sms_code", validateCode)
        json.put("register_id", Api.REGISTRATION_ID)
        json.put("wx_openid", weChatLoginBean.openid)
        json.put("wx_unionid", weChatLoginBean.unionid)
        json.put("wx_nickname", weChatLoginBean.name)
        json.put("wx_headimgurl", weChatLoginBean.imageUrl)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/passport/wxbind", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        t?.let {
                            val data = it.data
                            // Any non-null data signs the user in, so an empty token is still
                            // stored in Api.TOKEN and Hawk and the flag is still raised.
                            if (data != null) {
                                Api.TOKEN = data.token
                                Hawk.put("user", data)
                                Hawk.put("user_token", data.token)
                                loginSuccessFlag.value = true
                                EventBus.getDefault().post(MessageEvent("loginSuccess"))
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // Only an IllegalStateException shows its own message; other throwables
                        // rely on the error text.
                        if (t is IllegalStateException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 账号密码登录
     */
    fun loginByAccount(phoneNum: String, password: String, context: Context? = null) {
        val json = JSONObject()
        json.put("mobile", phoneNum)
        json.put("passwd", password)
        // Unlike the phone-code path on the same endpoint, this body also carries register_id,
        // omitted when Api.REGISTRATION_ID is null.
        json.put("register_id", Api.REGISTRATION_ID)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/passport/login", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        t?.let {
                            val data = it.data
                            // As in bindWeChat, only null data is rejected; the token is stored
                            // even when empty.
                            if (data != null) {
                                Api.TOKEN = data.token
                                Hawk.put("user", data)
                                Hawk.put("user_token", data.token)
                                loginSuccessFlag.value = true
                                EventBus.getDefault().post(MessageEvent("loginSuccess"))
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // Only an IllegalStateException shows its own message; other throwables
                        // rely on the error text.
                        if (t is IllegalStateException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 修改密码
     */
    fun retrievePassword(validateCode: String, newPassword: String, context: Context? = null) {
        // The body carries only the SMS code and new password, no phone number.
        val json = JSONObject()
        json.put("sms_code", validateCode)
        json.put("new_passwd", newPassword)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/member/passwd", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        // The response is not inspected, so even a null body counts as success and
                        // raises the flag.
                        modifyPasswordSuccessFlag.value = true
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // Here the throwable's own message is shown only for
                        // GsonConvertForRx.ServerErrorException.
                        if (t is GsonConvertForRx.ServerErrorException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 忘记密码
     */
    fun forgetPassword(phoneNum: String, validateCode: String, newPassword: String, context: Context? = null) {
        // Unlike retrievePassword, this body also names the phone number, alongside the SMS code
        // and new password.
        val json = JSONObject()
        json.put("mobile", phoneNum)
        json.put("sms_code", validateCode)
        json.put("new_passwd", newPassword)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/passport/forgot", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        // Success is reported without inspecting the response: the flag is raised
                        // and a change_success toast is shown from the application context.
                        forgetPasswordFlag.value = true
                        Toast.makeText(getApplication(), R.string.change_success, Toast.LENGTH_SHORT).show()
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // Here the throwable's own message is shown only for
                        // GsonConvertForRx.ServerErrorException.
                        if (t is GsonConvertForRx.ServerErrorException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }

    /**
     * 更换绑定手机号
     */
    fun changeBindPhone(phoneNum: String, code: String, context: Context? = null) {
        val json = JSONObject()
        // The new number goes under new_mobile with the SMS code; the current number is not sent.
        json.put("new_mobile", phoneNum)
        json.put("sms_code", code)
        val bodyString = json.toString()
        val subscription = HttpUtils.postWithObserver("client/member/updatemobile", bodyString)
                .map(object : GsonConvertForRx<BaseResponse<Data>>() {})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(
                        DialogTransformer(context, true)
                ).subscribeWith(object : AbsApiSubscriber<BaseResponse<Data>>() {
                    override fun onSuccess(t: BaseResponse<Data>?) {
                        // The response is not inspected; the flag is raised and a change_success
                        // toast is shown for any success callback.
                        changeBindPhoneFlag.value = true
                        Toast.makeText(getApplication(), R.string.change_success, Toast.LENGTH_SHORT).show()
                    }

                    override fun onFailure(t: Throwable?, error: String?) {
                        t?.printStackTrace()
                        // This path shows the throwable's own message only for
                        // IllegalStateException, unlike the password methods above.
                        if (t is IllegalStateException) {
                            Toast.makeText(getApplication(), t.message, Toast.LENGTH_SHORT).show()
                        } else if (error != null) {
                            Toast.makeText(getApplication(), error, Toast.LENGTH_SHORT).show()
                        }
                    }
                })

        subscription.register(this)
    }
}
