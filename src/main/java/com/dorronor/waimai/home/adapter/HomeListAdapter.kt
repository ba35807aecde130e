/*
 * List adapter for the home feed sections. The type string given at construction picks one
 * BindHelper for the adapter's whole life. Holder creation and binding are both handed to that
 * helper, so every row in one adapter has the same style and viewType is never used.
 */
package com.dorronor.waimai.home.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder

class HomeListAdapter(context: Context, type: String, defaultX: String?, isShowButton: String?) :
    BaseRvAdapter<Any>(context) {

    private val helper: BindHelper = when (type) {

        "waimai" -> WaimaiBind(this)
        "job" -> JobBind(
            this
        )
        "store" -> StoreBind(
            this
        )
        "community" -> CommunityBind(
            this
        )
        "product" -> if (defaultX == "two") {
            ProductCardBind(
                this,isShowButton
            )
        } else {
            ProductBind(this,isShowButton)
        }
        "second" -> SecondBind(
            this
        )
        "news" -> NewsBind(
            this
        )
        "house" -> HouseBind(
            this
        )
        "life" -> TopicBind(
            this
        )
        else -> object : BindHelper(this) {
            override fun onItemBind(holder: BaseViewHolder, itemData: Any) {
            }

            override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
                return BaseViewHolder(TextView(context))
            }
        }
    }

    /**
     * Unused here, because onCreateViewHolder gets its views from the helper instead of a layout
     * id.
     */
    override fun getLayoutResourceId(viewType: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return helper.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The item is passed untyped, and each helper casts it to its own bean type.
        helper.onItemBind(holder, data[position])
    }
}
