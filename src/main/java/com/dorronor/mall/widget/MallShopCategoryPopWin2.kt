/*
 * Fills the shared pick list with mall categories and reports the picked category's title and id.
 */
package com.dorronor.mall.widget

import android.content.Context
import com.dorronor.mall.model.CateInfoBean

/**
 * Category choices of the mall shop list; reports the chosen category's title and id.
 */
class MallShopCategoryPopWin2(context: Context) : ListPopWin(context) {

    fun interface OnItemClickListener {
        fun onClick(title: String, cateId: String)
    }

    /**
     * Null titles or ids become empty strings, so both lists keep one entry per category and stay
     * paired by index.
     */
    fun setCategoryDataList(categories: List<CateInfoBean>) =
        setList(categories.map { it.title.orEmpty() }, categories.map { it.cate_id.orEmpty() })

    /**
     * Replaces any earlier listener.
     */
    fun setListener(listener: OnItemClickListener) {
        onPick = listener::onClick
    }
}
