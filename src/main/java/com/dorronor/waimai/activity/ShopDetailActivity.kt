/*
 * Shows one item of a shop with its cart controls. The goods, person and shop come from the
 * intent. Name, picture and price show at once. The product request adds sales, likes and the
 * description. The cart row is rebuilt whenever its count changes, whether here or from another
 * screen's REFRESH_COMMODITY message, and each change here tells ShopActivity to recount.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.Response_WaiMai_ShopDetail
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.bindGoodsCart
import com.dorronor.waimai.fragment.LookPhotoDialog
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * One takeaway item of a shop: picture, name, price, sales, likes and description
 * (client/waimai/shop/product), with its cart controls.
 */
class ShopDetailActivity : AppCompatActivity() {
    companion object {
        /**
         * Its value differs from ShopActivity.REFRESH_COMMODITY, so this screen reacts only to
         * messages meant for it.
         */
        const val REFRESH_COMMODITY = "refresh_commodity_detail"

        /**
         * The from argument is not put into the intent.
         */
        @JvmStatic
        fun buildIntent(context: Context?, shopDetail: ShopDetail?, from: Any?, goods: Goods, person: OrderingPersonBean, isMarket: Boolean): Intent =
            Intent(context, ShopDetailActivity::class.java).putExtra("shop_detail", shopDetail).putExtra("goods", goods)
                .putExtra("person", person).putExtra("is_market", isMarket)
    }

    private lateinit var goods: Goods
    private lateinit var person: OrderingPersonBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        // The goods extra is required; without it this cast throws.
        goods = intent.getSerializableExtra("goods") as Goods
        person = intent.getSerializableExtra("person") as? OrderingPersonBean ?: OrderingPersonBean()
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).text = (intent.getSerializableExtra("shop_detail") as? ShopDetail)?.title
        findViewById<ImageView>(R.id.iv_goods).loadImage(goods.logo)
        findViewById<View>(R.id.iv_goods).setOnClickListener { LookPhotoDialog.newInstance(goods.logo).show(supportFragmentManager, "photo") }
        findViewById<TextView>(R.id.tv_goods_name).text = goods.name
        findViewById<TextView>(R.id.tv_goods_price).text = goods.price.moneyFormat()
        // Binds the cart row before the product request, so it works even if that request fails.
        bindCart()
        EventBus.getDefault().register(this)
        // Parsed by hand with Gson here, rather than through a typed response.
        HttpUtils.postUrl(this, "client/waimai/shop/product", JSONObject().put("product_id", goods.productId).toString(), false,
            object : OnRequestSuccessCallback {
                override fun onBeforeAnimate() {
                }

                override fun onErrorAnimate() {
                }

                override fun onSuccess(url: String?, result: String?) {
                    // A reply that does not parse to a detail leaves the sales and description
                    // empty.
                    val detail = Gson().fromJson(result, Response_WaiMai_ShopDetail::class.java)?.data?.detail ?: return
                    findViewById<TextView>(R.id.tv_goods_sales).text =
                        getString(R.string.已售_, detail.sales, detail.unit) + "  " + getString(R.string.赞f, detail.good)
                    // Falls back to a placeholder text when there is no description.
                    findViewById<TextView>(R.id.tv_goods_intro).text = detail.intro ?: getString(R.string.暂无商品信息)
                }
            })
    }

    /**
     * Rebinds the cart row on the item; the first callback opens the spec dialog, the second runs
     * after a count change.
     */
    private fun bindCart() {
        BaseViewHolder(findViewById(R.id.ll_cart)).bindGoodsCart(goods, person, {
            startActivity(GuigeDialogActivity.buildIntent(this, it, person))
        }) {
            // Redraws this row with the new count before telling ShopActivity.
            bindCart()
            EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Rebinds when another screen changes this cart.
        if (event.message == REFRESH_COMMODITY) bindCart()
    }
}
