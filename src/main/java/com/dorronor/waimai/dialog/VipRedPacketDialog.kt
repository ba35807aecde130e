/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists member red packets and
 * reports which one the user tapped. During onCreate, the constructor's list fills a
 * VipRedPacketAdapter, and each adapter item click is forwarded to onItemClickListener. Later,
 * updateData replaces the adapter's contents. The adapter reference exists only once onCreate has
 * run, so the dialog must be shown before updateData is called.
 */
package com.dorronor.waimai.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.VipRedPacketAdapter
import com.dorronor.waimai.model.VipRedPacketBean
import kotlin.Unit

/**
 *
 * @Package:        com.dorronor.waimai.dialog
 * @ClassName:      VipRedPacketDialog
 * @Description:     会员红包弹框
 */
class VipRedPacketDialog(context: Context, private val packetList: List<VipRedPacketBean.RedPacketBean>) :
    Dialog(context, R.style.Dialog) {

    /**
     * Set by the caller and may stay null, in which case item taps do nothing. It is read at click
     * time, so it can be assigned before or after show().
     */
    var onItemClickListener: ((bean: VipRedPacketBean.RedPacketBean) -> Unit)? = null
    /**
     * Assigned inside onCreate and read by updateData, so updateData cannot be used until the
     * dialog has been shown once.
     */
    private lateinit var mAdapter: VipRedPacketAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_super_vip_red_packet_layout)

        // Writing the attributes back is what applies the full width and content height, and
        // setGravity anchors the dialog to the bottom edge.
        window?.run {
            attributes?.run {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes = this
            }
            setGravity(Gravity.BOTTOM)
        }


        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rvList).run {
            layoutManager = LinearLayoutManager(context)
            adapter = VipRedPacketAdapter(context).apply {
                addData(packetList)
                setOnItemClickListener(object : BaseListener<VipRedPacketBean.RedPacketBean> {
                    override fun onItemClick(position: Int, data: VipRedPacketBean.RedPacketBean) {
                        // The qualified this reaches the dialog's property rather than anything on
                        // the adapter. Only the item data is passed on, and the position is
                        // dropped.
                        this@VipRedPacketDialog.onItemClickListener?.invoke(data)
                    }
                })
                mAdapter = this
            }
        }
    }

    /**
     * Replaces rather than appends, because the adapter is cleared first. An empty list therefore
     * leaves the dialog with no rows.
     */
    fun updateData(packetList: List<VipRedPacketBean.RedPacketBean>) {
        mAdapter.clearData()
        mAdapter.addData(packetList)
        mAdapter.notifyDataSetChanged()
    }
}
