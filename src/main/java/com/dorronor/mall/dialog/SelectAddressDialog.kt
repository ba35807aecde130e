/*
 * Shows a full-width address picker anchored to the bottom, whose single button changes meaning
 * with the data. With no addresses, the button asks the caller to add one through
 * onAddAddressClickListener. Otherwise it returns the adapter's selected address through
 * onSelectedListener. Either way the dialog dismisses after the callback, while the close icon
 * dismisses without any callback.
 */
package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.model.AddressBean
import com.dorronor.mall.adapter.SelectAddressAdapter
import com.dorronor.waimai.R

class SelectAddressDialog(context: Context, private val addressData: List<AddressBean>?) :
    Dialog(context, R.style.mall_base_dialog) {
    var onSelectedListener: ((AddressBean) -> Unit)? = null
    var onAddAddressClickListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_select_address_layout)
        val wl = window?.attributes
        wl?.width = WindowManager.LayoutParams.MATCH_PARENT
        wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = wl
        window?.setGravity(Gravity.BOTTOM)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(context)
        val adapter = SelectAddressAdapter(context)
        adapter.addData(addressData)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        // A null list counts as empty, so the label here and the click action below use the same
        // isNullOrEmpty check and stay in step.
        findViewById<Button>(R.id.btBtn).setText(
            if (addressData.isNullOrEmpty()) {
                R.string.添加地址
            } else {
                R.string.立即免费拿
            }
        )
        findViewById<Button>(R.id.btBtn).setOnClickListener {
            if (addressData.isNullOrEmpty()) {
                onAddAddressClickListener?.invoke()
            } else {
                // The selection is read from the adapter at click time and is not stored in this
                // dialog.
                onSelectedListener?.invoke(adapter.getSelectAddress()!!)
            }
            dismiss()
        }

    }

}
