package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.waimai.R
import com.dorronor.waimai.litepal.ShopCar
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * The takeaway cart of every shop: each line with its count to change, and the total; a line
 * opens its shop.
 */
class ShopCartActivity : AppCompatActivity() {

    private val adapter by lazy {
        object : BaseRvAdapter<ShopCar>(this) {
            override fun getLayoutResourceId(viewType: Int) = R.layout.item_shop_recommend

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val line = data[position]
                holder.getView<ImageView>(R.id.iv_goods).loadImage(line.logo)
                holder.getView<TextView>(R.id.tv_goods_name).text = "${line.shop_name.orEmpty()} ${line.name}"
                holder.getView<TextView>(R.id.tv_goods_price).text = line.price.moneyFormat()
                holder.getView<TextView>(R.id.tv_count).text = line.count.toString()
                holder.getView<View>(R.id.tv_add).setOnClickListener { change(line, 1) }
                holder.getView<View>(R.id.tv_minus).setOnClickListener { change(line, -1) }
                holder.getView<View>(R.id.tv_spec).visibility = View.GONE
                holder.itemView.setOnClickListener {
                    startActivity(Intent(this@ShopCartActivity, ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, line.shop_id))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_cart)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.购物车)
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        show()
    }

    private fun change(line: ShopCar, delta: Int) {
        ShopCarOperator.getInstance().change(line, delta)
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        show()
    }

    private fun show() {
        val lines = ShopCarOperator.getInstance().shopCar
        adapter.clearData()
        adapter.addData(lines)
        findViewById<TextView>(R.id.tv_total).text =
            getString(R.string.合计s, lines.sumOf { it.price.toDoubleValue() * it.count }.moneyFormat())
    }
}
