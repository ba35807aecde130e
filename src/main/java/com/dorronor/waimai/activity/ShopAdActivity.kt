/*
 * Opens a shop's banner ad as its own page. The shop detail, its goods, the ordering person, the
 * market flag and the ad id all come from the intent built by buildIntent. No request is made. The
 * ad picture is found by id in the shop's ads, and the goods list offers cart controls. Cart
 * changes are posted on the bus so ShopActivity recounts its cart.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.listener.ItemEvent
import com.dorronor.common.listener.ItemEventListener
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.loadImage
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.ShopRecommendAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import org.greenrobot.eventbus.EventBus

/**
 * A shop's banner ad opened as a page: its picture above the shop's goods, with cart controls.
 */
class ShopAdActivity : AppCompatActivity() {
    companion object {
        /**
         * The goods are copied into an ArrayList so they can travel as a serializable extra.
         */
        @JvmStatic
        fun buildIntent(context: Context?, shopDetail: ShopDetail?, goods: List<Goods>, person: OrderingPersonBean, isMarket: Boolean, advId: String?): Intent =
            Intent(context, ShopAdActivity::class.java).putExtra("shop_detail", shopDetail).putExtra("goods", ArrayList(goods))
                .putExtra("person", person).putExtra("is_market", isMarket).putExtra("adv_id", advId)
    }

    /**
     * Covers the unchecked cast of the goods extra to ArrayList<Goods>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_ad)
        // May be null, which leaves the title and picture empty and passes null on to the detail
        // screen.
        val shop = intent.getSerializableExtra("shop_detail") as? ShopDetail
        val person = intent.getSerializableExtra("person") as? OrderingPersonBean ?: OrderingPersonBean()
        val advId = intent.getStringExtra("adv_id")
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).text = shop?.title
        // Picks the ad whose id matches; with no match the image is given null.
        findViewById<ImageView>(R.id.iv_ad).loadImage(shop?.advs?.firstOrNull { it.adv_id == advId }?.photo)
        val adapter = ShopRecommendAdapter(this, person)
        adapter.addData(intent.getSerializableExtra("goods") as? ArrayList<Goods>)
        adapter.setOnItemEventListener(object : ItemEventListener<Goods> {
            override fun onItemEvent(position: Int, itemData: Goods, event: ItemEvent) {
                // Event code 18 opens the spec dialog for the item; any other event means the cart
                // changed, so ShopActivity is told to recount.
                if (event.event == 18) startActivity(GuigeDialogActivity.buildIntent(this@ShopAdActivity, itemData, person))
                else EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
            }
        })
        // Opens the item's detail, passing on the market flag from this screen's intent.
        adapter.setOnItemClickListener(BaseListener { _, goods ->
            startActivity(ShopDetailActivity.buildIntent(this, shop, null, goods, person, intent.getBooleanExtra("is_market", false)))
        })
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }
}
