/*
 * Parses the raw JSON reply, stores the parsed bean on the activity as mRedPacketInfo, and then
 * opens one of two dialogs with the handlers for that case.
 */
package com.dorronor.waimai.activity

import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.dialog.VipRedPacketDialog
import com.dorronor.waimai.dialog.VipTipDialog
import com.dorronor.waimai.model.VipRedPacketBean
import org.json.JSONObject

/**
 * Handles a shop's member red packets (client/member/hongbaopackage/getShopHongbao): a member
 * gets the list of packets to upgrade for the shop, anyone else the member packet on offer.
 */
internal class VipRedPacketInfoCallback(private val activity: ShopActivityCardActivity) : OnRequestSuccessCallback {

    override fun onBeforeAnimate() {
    }

    override fun onErrorAnimate() {
        ToastUtil.show(activity.getString(com.dorronor.waimai.R.string.程序异常))
    }

    override fun onSuccess(url: String?, result: String?) {
        // A null body ends here without any message.
        val answer = JSONObject(result ?: return)
        // Any error value other than the string 0 shows the server's message and stops. A missing
        // error field reads as empty, so it stops too.
        if (answer.optString("error") != "0") {
            ToastUtil.show(answer.optString("message"))
            return
        }
        val bean = activity.gson.fromJson(answer.optString("data"), VipRedPacketBean::class.java) ?: return
        activity.mRedPacketInfo = bean
        // is_vip must be exactly the string 1. A null item list opens the dialog with no items.
        if ("1" == bean.is_vip) {
            VipRedPacketDialog(activity, bean.items ?: emptyList()).apply {
                onItemClickListener = VipRedPacketSelectAction(activity, this)
            }.show()
        } else {
            VipTipDialog(activity, bean.packet).apply {
                onOpenClickListener = VipPacketLinkAction(activity)
            }.show()
        }
    }
}
