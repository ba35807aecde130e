/*
 * Shows a dialog, narrower than the screen, that describes one member red packet and lets the user
 * open it. Texts and the open button are filled from packetInfo in onCreate. When packetInfo is
 * null, the layout keeps its default texts and the open button gets no click handler. Tapping open
 * closes the dialog and then hands the same packet to onOpenClickListener.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dorronor.common.utils.numberFormat
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.model.VipRedPacketBean
import kotlin.Unit

/**
 *
 * @Package:        com.dorronor.waimai.dialog
 * @ClassName:      VipTipDialog
 * @Description:     会员弹框
 */
class VipTipDialog(context: Context, private val packetInfo: VipRedPacketBean.PacketBean?) :
    Dialog(context, R.style.Dialog) {

    var onOpenClickListener: ((packet: VipRedPacketBean.PacketBean) -> Unit)? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_tip_layout)

        window?.run {
            attributes?.run {
                // Width is the screen width minus 106.dp2px(context) truncated to Int, and height
                // follows the content.
                width = context.resources.displayMetrics.widthPixels - 106.dp2px(context).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes = this
            }
        }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        packetInfo?.run {
            findViewById<TextView>(R.id.tvHbTitle).text =
                context.getString(R.string.red_packet_format, this.hongbao_amount)
            findViewById<TextView>(R.id.tvHbDetail).text = context.getString(
                R.string.red_packet_tip_format, limit,
                hongbao?.amount.numberFormat() ?: ""
            )

            findViewById<TextView>(R.id.tvPrice).text =
                context.getString(R.string.元f, amount.numberFormat() ?: "")

            findViewById<TextView>(R.id.tvOpen).setOnClickListener {
                dismiss()
                onOpenClickListener?.invoke(packetInfo)
            }

        }

    }
}
