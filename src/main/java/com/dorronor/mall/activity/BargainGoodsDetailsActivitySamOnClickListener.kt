/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view straight through.
 */
package com.dorronor.mall.activity

import android.view.View

class BargainGoodsDetailsActivitySamOnClickListener(private val function: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        function.invoke(view)
    }
}
