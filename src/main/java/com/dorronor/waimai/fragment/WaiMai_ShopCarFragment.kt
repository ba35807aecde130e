/*
 * Reads the whole local cart through ShopCarOperator on every resume or re-show, then redraws the
 * list and the total. A count button writes the change to the database and posts refresh events so
 * the shop page and the home badge recount, then redraws. The same layout serves both hosts; only
 * the back button differs.
 */
package com.dorronor.waimai.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.litepal.ShopCar
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * The takeaway cart (the cart tab, and ShopCartActivity): every line of the local cart with its
 * count to change, and the total; a line opens its shop.
 */
class WaiMai_ShopCarFragment : Fragment() {

    /**
     * Lazy because requireContext needs the fragment attached; the first use is in onViewCreated.
     */
    private val adapter by lazy {
        object : BaseRvAdapter<ShopCar>(requireContext()) {
            override fun getLayoutResourceId(viewType: Int) = R.layout.item_shop_recommend

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val line = data[position]
                holder.getView<ImageView>(R.id.iv_goods).loadImage(line.logo)
                // A null shop name becomes empty, which gives " Name".
                holder.getView<TextView>(R.id.tv_goods_name).text = "${line.shop_name.orEmpty()} ${line.name}"
                holder.getView<TextView>(R.id.tv_goods_price).text = line.price.moneyFormat()
                holder.getView<TextView>(R.id.tv_count).text = line.count.toString()
                // Each tap changes the stored count by one; minus at count 1 removes the line.
                holder.getView<View>(R.id.tv_add).setOnClickListener { change(line, 1) }
                holder.getView<View>(R.id.tv_minus).setOnClickListener { change(line, -1) }
                // The cart offers no spec choice, so the item layout's spec button is hidden.
                holder.getView<View>(R.id.tv_spec).visibility = View.GONE
                holder.itemView.setOnClickListener {
                    startActivity(Intent(context, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, line.shop_id))
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_shop_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.back_iv).let {
            // As a tab of the main screen there is nothing to go back to.
            if (activity is MainActivity) it.visibility = View.GONE else it.setOnClickListener { activity?.finish() }
        }
        view.findViewById<TextView>(R.id.title_tv).setText(R.string.购物车)
        view.findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on every resume, so changes made on other screens show up.
        show()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden tab is not resumed again when it is shown, so showing it must redraw.
        if (!hidden) show()
    }

    private fun change(line: ShopCar, delta: Int) {
        ShopCarOperator.getInstance().change(line, delta)
        // The other two screens keep their own counts and only recount on these events.
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(WaiMai_HomeFragment.REFRESH_SHOPITEM))
        show()
    }

    private fun show() {
        val lines = ShopCarOperator.getInstance().shopCar
        // The adapter is emptied and refilled from the database read, so it mirrors the stored
        // cart.
        adapter.clearData()
        adapter.addData(lines)
        requireView().findViewById<TextView>(R.id.tv_total).text =
            getString(R.string.合计s, lines.sumOf { it.price.toDoubleValue() * it.count }.moneyFormat())
    }
}
