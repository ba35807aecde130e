/*
 * Holds the item and person until show() puts them into GuigeDialogActivity's intent. Calling
 * show() before setData does nothing.
 */
package com.dorronor.waimai.dialog

import android.content.Context
import com.dorronor.waimai.activity.GuigeDialogActivity
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.OrderingPersonBean

/**
 * Opens the spec chooser (the dialog-styled GuigeDialogActivity) for an item and ordering person.
 */
class GuiGeDialog(private val context: Context?) {
    private var goods: Goods? = null
    private var person = OrderingPersonBean()

    fun setData(goods: Goods, person: OrderingPersonBean) {
        this.goods = goods
        this.person = person
    }

    fun show() {
        val item = goods ?: return
        // A null context also makes show() do nothing.
        context?.startActivity(GuigeDialogActivity.buildIntent(context, item, person))
    }
}
