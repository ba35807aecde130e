/*
 * Handles a tap on a package in the VIP red packet flow: logged-out users are sent to login, and
 * logged-in users get the packet's link opened in WebActivity.
 */
package com.dorronor.waimai.activity

import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.Utils
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.model.VipRedPacketBean

internal class VipPacketLinkAction(private val activity: ShopActivityCardActivity) : (VipRedPacketBean.PacketBean?) -> Unit {

    override fun invoke(packet: VipRedPacketBean.PacketBean?) {
        // 未登录先去登录，否则打开礼包链接
        if (!Auth.hasLogin()) {
            Utils.goLogin(activity.context)
            return
        }
        val webActivityIntent = WebActivity.buildIntent(activity.context, packet!!.link)
        activity.startActivity(webActivityIntent)
    }
}
