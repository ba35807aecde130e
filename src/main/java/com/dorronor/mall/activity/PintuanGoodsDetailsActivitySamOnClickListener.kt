/*
 * Wraps a (View) -> Unit lambda as a View.OnClickListener and hands each clicked view to it.
 */
package com.dorronor.mall.activity

import android.view.View

internal class PintuanGoodsDetailsActivitySamOnClickListener(private val function: (View) -> Unit) :
    View.OnClickListener {
    override fun onClick(v: View) {
        function.invoke(v)
    }
}
