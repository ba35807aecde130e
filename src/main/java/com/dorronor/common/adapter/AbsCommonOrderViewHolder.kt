/*
 * Abstract base for order row holders; the list adapter assigns onActionClickListener to each
 * holder before calling bindData, and subclasses render one item.
 */
package com.dorronor.common.adapter

import android.view.View

import com.dorronor.common.model.CommonOrderItemBean

abstract class AbsCommonOrderViewHolder(view: View)  :BaseViewHolder(view){
    var onActionClickListener:((String,CommonOrderItemBean)->Unit)?=null

     var listener:OnItemClickListener<CommonOrderItemBean>?=null
    abstract fun bindData(itemBean: CommonOrderItemBean)
}
