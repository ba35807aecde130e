/*
 * Shows a list of group-buy entries in a dialog and hands the entry the user taps to
 * joinGroupListener. The constructor's data is loaded into a PintuanInfoAdapter once in onCreate.
 * The dialog closes itself before the callback runs.
 */
package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.adapter.PintuanInfoAdapter
import com.dorronor.mall.model.PintuanInfoBean.PintuanGroupInfo
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R

class PinTuanListDialog(context: Context, val data: List<PintuanGroupInfo>) :
    Dialog(context, R.style.mall_base_dialog) {

    /**
     * Read only when an item is tapped, so it can be assigned any time before that; if it is null,
     * a tap only dismisses.
     */
    var joinGroupListener: ((PintuanGroupInfo) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_pintuan_list_layout)
        val wl = window?.attributes
        // Leaves a 22 dp margin on each side. On a 1080 px screen where dp2px(22) gives 66, the
        // width is 1080 - 132 = 948 px, and the next step copies that width to the height so the
        // dialog is square.
        wl?.width = (context.resources.displayMetrics.widthPixels.toFloat() - 2 * dp2px(22, context)).toInt()
        if (wl != null) {
            wl.height = wl.width
        }
        window?.attributes = wl
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val adapter = PintuanInfoAdapter(context)
        adapter.addData(data)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : BaseListener<PintuanGroupInfo> {
            override fun onItemClick(position: Int, t: PintuanGroupInfo) {
                dismiss()
                joinGroupListener?.invoke(t)
            }

        })
    }
}
