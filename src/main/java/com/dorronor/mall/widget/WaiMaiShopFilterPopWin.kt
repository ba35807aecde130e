/*
 * Three single-choice grids and a price range in a partial-shadow popup. A tapped cell's value
 * lands in chosen, while RefreshAdapter pulls the choices from FilterBean instead and marks them
 * through the values lists. report writes chosen back into FilterBean and passes it, with the
 * typed prices, to the listener. Confirm reports and closes; clear empties everything and reports
 * while the popup stays open.
 */
package com.dorronor.mall.widget

import android.content.Context
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.waimai.R
import com.dorronor.waimai.home.adapter.RvFilterAdapter
import com.dorronor.waimai.model.FilterBean
import com.lxj.xpopup.impl.PartShadowPopupView

/**
 * Takeaway shop filters: delivery, offers and features (one choice each, kept in FilterBean so the
 * shop list sends them), and an average price range. Confirm reports the choices; clear drops them.
 */
class WaiMaiShopFilterPopWin(context: Context) : PartShadowPopupView(context) {

    fun interface OnItemClickListener {
        fun onClick(delivery: String, coupons: String, features: String, minPrice: String, maxPrice: String)
    }

    private val delivery = RvFilterAdapter(context, false, "pei_filter")
    private val coupons = RvFilterAdapter(context, false, "youhui_filter")
    private val features = RvFilterAdapter(context, false, "feature_filter")
    /**
     * The value list of each grid, kept so that a value read from FilterBean can be turned back
     * into a row index.
     */
    private val values = HashMap<RvFilterAdapter, List<String>>()
    /**
     * The value each grid has picked; a missing entry reads as an empty string, meaning nothing
     * picked.
     */
    private val chosen = HashMap<RvFilterAdapter, String>()
    private var listener: OnItemClickListener? = null

    init {
        for ((adapter, id) in listOf(delivery to R.id.rvDelivery, coupons to R.id.rvCoupons, features to R.id.rvBizFeature)) {
            findViewById<RecyclerView>(id)?.let {
                it.layoutManager = GridLayoutManager(context, 3)
                it.adapter = adapter
            }
            // The adapter object itself is the map key, so each grid writes only its own entry.
            adapter.setListener { chosen[adapter] = it }
        }
        findViewById<android.view.View>(R.id.tv_clear)?.setOnClickListener {
            listOf(delivery, coupons, features).forEach {
                chosen[it] = ""
                // The same -1 that RefreshAdapter passes for a value missing from the grid's list.
                it.setPosition(-1)
            }
            findViewById<EditText>(R.id.etMinPrice)?.setText("")
            findViewById<EditText>(R.id.etMaxPrice)?.setText("")
            report()
        }
        findViewById<android.view.View>(R.id.tv_sure)?.setOnClickListener {
            report()
            dismiss()
        }
    }

    fun setFilterDeliveryTitle(list: List<String>) = delivery.setTitle(list)

    fun setFilterDelivery(list: List<String>) = setValues(delivery, list)

    fun setFilterCouponsTitle(list: List<String>) = coupons.setTitle(list)

    fun setFilterCoupons(list: List<String>) = setValues(coupons, list)

    fun setFilterBizFeatureTitle(list: List<String>) = features.setTitle(list)

    fun setFilterBizFeature(list: List<String>) = setValues(features, list)

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Marks in each group the choice FilterBean holds for it, as the quick filters may have
     * changed it.
     */
    fun RefreshAdapter() {
        listOf(delivery, coupons, features).forEach { adapter ->
            val value = FilterBean.getData().firstOrNull { it.key == adapter.key }?.value.orEmpty()
            chosen[adapter] = value
            // indexOf gives -1 when the value is empty or absent, e.g. before setFilterDelivery
            // has run. A value found at index 2 marks the third cell.
            adapter.setPosition(values[adapter].orEmpty().indexOf(value))
        }
    }

    private fun setValues(adapter: RvFilterAdapter, list: List<String>) {
        values[adapter] = list
        adapter.setData(list)
    }

    private fun report() {
        listOf(delivery, coupons, features).forEach { adapter ->
            if (FilterBean.isSelected(adapter.key)) FilterBean.toggle(adapter.key, "")
            val value = chosen[adapter].orEmpty()
            if (value.isNotEmpty()) FilterBean.toggle(adapter.key, value)
        }
        // Prices go out as typed text, empty when a field is blank or missing; nothing here
        // compares min with max.
        listener?.onClick(chosen[delivery].orEmpty(), chosen[coupons].orEmpty(), chosen[features].orEmpty(),
            findViewById<EditText>(R.id.etMinPrice)?.text?.toString().orEmpty(),
            findViewById<EditText>(R.id.etMaxPrice)?.text?.toString().orEmpty())
    }

    override fun getImplLayoutId() = R.layout.mall_popwin_waimai_filter
}
