/*
 * Forwards the red packet picked in VipRedPacketDialog to requestGetShopRedPacket, passing the
 * dialog along so it can be dismissed once the claim request finishes.
 */
package com.dorronor.waimai.activity

import android.util.Log

import com.dorronor.waimai.dialog.VipRedPacketDialog
import com.dorronor.waimai.model.VipRedPacketBean

internal class VipRedPacketSelectAction(private val activity: ShopActivityCardActivity,
                                        private val dialog: VipRedPacketDialog) : (VipRedPacketBean.RedPacketBean?) -> Unit {

    override fun invoke(redPacket: VipRedPacketBean.RedPacketBean?) {
        // The id falls back to an empty string only for this log line.
        val id = redPacket?.hongbao_id ?: ""
        Log.d("jyw", id)
        activity.requestGetShopRedPacket(redPacket!!, dialog)
    }

}
