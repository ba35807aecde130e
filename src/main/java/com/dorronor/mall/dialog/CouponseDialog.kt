/*
 * Lists a shop's coupons in a full-screen bottom sheet. onCreate stretches the window, takes the
 * sheet behavior, fills a ShopCouponsAdapter from the list given to the constructor and wires the
 * taps. An item tap runs updateDataAction and then dismisses. The close icon always dismisses, and
 * the bottom button dismisses only for a logged-in user.
 */
package com.dorronor.mall.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.mall.adapter.ShopCouponsAdapter
import com.dorronor.mall.model.ShopCouponsBean
import com.dorronor.waimai.R

class CouponseDialog(context: Context, val data: List<ShopCouponsBean.ItemsBean>) :
    BottomSheetDialog(context, R.style.mall_bottom_dialog) {
    var mBehavior: BottomSheetBehavior<View>? = null
    /**
     * Set by the caller; when null, an item tap only dismisses the dialog.
     */
    var updateDataAction: (() -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_coupons_layout)
        window?.let { window ->
            val lp = window.attributes

            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.MATCH_PARENT

            window.attributes = lp
        }
        findViewById<View>(com.lxj.xpopup.R.id.design_bottom_sheet)?.let {
            mBehavior = BottomSheetBehavior.from(it)
        }
        findViewById<RecyclerView>(R.id.rvCoupons)!!.layoutManager = LinearLayoutManager(context)

        findViewById<RecyclerView>(R.id.rvCoupons)!!.layoutManager = LinearLayoutManager(context)
        val adapter = ShopCouponsAdapter()
        // Items are added before the adapter is attached below, so the first layout already shows
        // them.
        adapter.data.addAll(data)
        adapter.onItemClick = {
            updateDataAction?.invoke()
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rvCoupons)!!.adapter = adapter
        findViewById<Button>(R.id.bt_cancel)!!.apply {
            // The button shows only if some coupon has receive_status "0": for statuses "1" and
            // "0" the filter keeps one item, giving VISIBLE, while all "1" or null gives an empty
            // list and GONE.
            visibility = if (data.filter {
                   it.receive_status != null && "0" == it.receive_status
               }.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                // With no token the login screen is started and the dialog stays open; with a
                // token the tap just dismisses.
                if (TextUtils.isEmpty(Api.TOKEN)) {
                    this@CouponseDialog.context.startActivity(Utils.getLoginIntent(this@CouponseDialog.context))
                }else dismiss()
            }
        }

        findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener {
            dismiss()
        }
    }
}
