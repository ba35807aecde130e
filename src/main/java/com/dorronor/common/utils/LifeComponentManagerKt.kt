@file:JvmName("LifeComponentManagerKt")

package com.dorronor.common.utils

import android.content.Context
import android.widget.Toast
import com.dorronor.common.dialog.DialogTransformer
import com.dorronor.common.model.Data
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.waimai.utils.GsonConvertForRx
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Sends a like or unlike; the local count changes only after the server succeeds, then the
 * callback runs on the main thread. Errors are only logged.
 */
fun requestZan(lifeInfoBean: LifeInfoBean, isZan: Boolean, context: Context? = null, operationSuccessCallback: () -> Unit) {
    // Status is "1" to like and "0" to unlike.
    val json = JSONObject().put("life_id", lifeInfoBean.life_id).put("status", if (isZan) "1" else  "0").toString()
    HttpUtils.postWithObserver("life/zan/zan", json)
            .map(object : GsonConvertForRx<BaseResponse<Data>>() {

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe(Consumer {
                // A toast appears only when a context was passed.
                context?.let {c ->  Toast.makeText(c, it.message, Toast.LENGTH_SHORT).show() }
                if (isZan) {
                    lifeInfoBean.is_zan = "1"
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan)+1).toString()
                } else {
                    lifeInfoBean.is_zan = "0"
                    // Floored at 0: a count of "1" or a value parseInt cannot read never goes
                    // negative.
                    lifeInfoBean.zan = (Utils.parseInt(lifeInfoBean.zan)-1).let { if (it > 0) it.toString() else "0" }
                }
                operationSuccessCallback()
            }, Consumer<Throwable> { it.printStackTrace() })
}

/**
 * Follows the poster, keyed by uid as can_id under type "life_member".
 */
fun requestCollect(lifeInfoBean: LifeInfoBean, isCollect: Boolean, context: Context? = null, operationSuccessCallback: () -> Unit) {
    val json = JSONObject().put("type", "life_member").put("can_id", lifeInfoBean.uid).put("status", if (isCollect) "1" else  "0").toString()
    HttpUtils.postWithObserver("life/collect/collect", json)
            .map(object : GsonConvertForRx<BaseResponse<Data>>() {

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(DialogTransformer(context, true))
            .subscribe(Consumer {
                context?.let {c ->  Toast.makeText(c, it.message, Toast.LENGTH_SHORT).show() }
                // Set to "1" to follow and "0" to unfollow.
                lifeInfoBean.is_follow = if (isCollect) "1" else "0"
                operationSuccessCallback()
            }, Consumer<Throwable> { it.printStackTrace() })
}
