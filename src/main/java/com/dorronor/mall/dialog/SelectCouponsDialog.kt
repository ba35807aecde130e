/*
 * Presents coupons in a bottom sheet that opens fully expanded and reports the user's choice as a
 * string id through selectListener. Setup is split across two steps. onCreate copies
 * selectUniqueId into the adapter and finds the sheet's behavior, and then onStart expands that
 * behavior. Tapping a coupon sends its uniqueId and the bottom button sends "-1"; each is followed
 * by dismiss.
 */
package com.dorronor.mall.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.adapter.CouponsInterface
import com.dorronor.mall.adapter.CouponsListAdapter
import com.dorronor.waimai.R

class SelectCouponsDialog(
    context: Context,
    val data: List<CouponsInterface>,
    val title: String,
    val btnText: String
) : BottomSheetDialog(context, R.style.mall_bottom_dialog) {
    private var mBehavior: BottomSheetBehavior<View>? = null
    /**
     * Copied into the adapter only in onCreate, so it must be set before the dialog is first shown
     * for the current coupon to be marked.
     */
    var selectUniqueId: String? = null
    var selectListener: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_select_coupons_dialog)
        findViewById<TextView>(R.id.tvTitle)!!.text = title
        val wl = window?.attributes
        wl?.width = WindowManager.LayoutParams.MATCH_PARENT
        wl?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = wl
        // Looks up the sheet container by the design_bottom_sheet id; if it is absent, mBehavior
        // stays null and onStart leaves the sheet state alone.
        val bottomSheetLayout = findViewById<View>(com.lxj.xpopup.R.id.design_bottom_sheet)
        if (null != bottomSheetLayout) {
            mBehavior = BottomSheetBehavior.from(bottomSheetLayout)
        }
        findViewById<RecyclerView>(R.id.rvList)!!.layoutManager = LinearLayoutManager(context)
        val adapter = CouponsListAdapter(context)
        adapter.addData(data)
        adapter.selectedUniqueId = selectUniqueId
        adapter.setOnItemClickListener(object : BaseListener<CouponsInterface> {
            override fun onItemClick(position: Int, t: CouponsInterface) {
                selectListener?.invoke(t.uniqueId)
                dismiss()
            }

        })
        findViewById<RecyclerView>(R.id.rvList)!!.adapter = adapter
        findViewById<TextView>(R.id.tvClose)!!.setOnClickListener {
            // The bottom button reports the fixed id "-1" rather than any list item's uniqueId.
            selectListener?.invoke("-1")
            dismiss()
        }
        findViewById<TextView>(R.id.tvClose)!!.text = btnText
    }

    override fun onStart() {
        super.onStart()
        if (mBehavior != null) {
            // skipCollapsed makes a downward swipe hide the sheet instead of stopping at the
            // collapsed height.
            mBehavior!!.skipCollapsed = true
            mBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
