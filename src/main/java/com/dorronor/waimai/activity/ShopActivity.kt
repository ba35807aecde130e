/*
 * Shows one shop and keeps its cart count current. On create it registers for bus events, shows
 * the count and loads the shop detail. Everything else waits for that detail. It builds the goods
 * fragment, re-adds the products of a repeated order, and opens a requested product's detail.
 * getGoodsList derives cart items from the stored detail, so before it loads, search gets an empty
 * list and share and card taps do nothing. Cart changes elsewhere post REFRESH_COMMODITY, which
 * calls refreshShopCart here.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.model.ProductModle
import com.dorronor.common.model.ShopDetail
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.toIntValue
import com.dorronor.waimai.R
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorronor.waimai.dialog.ShopShareDialog
import com.dorronor.waimai.fragment.SuperMarketFragment
import com.dorronor.waimai.fragment.WaiMai_HomeFragment
import com.dorronor.waimai.model.ShareItem
import com.dorronor.waimai.widget.HeadBehavior
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * A takeaway shop (client/waimai/shop/detail): its head, its goods and a cart bar. It can open on one product, or put a repeated order's products back in the cart.
 */
class ShopActivity : AppCompatActivity() {
    /**
     * Extra keys and the bus message that other screens use to reach this one.
     */
    companion object {
        const val SHOP_ID = "shop_id"
        /**
         * Extra holding the product list of an order to repeat; read once the goods are known.
         */
        const val ORDER_AGAIN = "order_again"
        /**
         * Posted after cart changes; ShopAdActivity and ShopDetailActivity post it too, and this
         * screen answers by recounting the cart.
         */
        const val REFRESH_COMMODITY = "refresh_commodity"
        private const val PRODUCT_ID = "product_id"
        private const val PERSON = "person"

        /** Opens the shop on one of its products. */
        @JvmStatic
        fun buildSelectProductIntent(context: Context?, shopId: String?, productId: String?): Intent =
            Intent(context, ShopActivity::class.java).putExtra(SHOP_ID, shopId).putExtra(PRODUCT_ID, productId)

        /** Opens the shop with the cart of one ordering person. */
        @JvmStatic
        fun buildMultiPersonOrderingIntent(context: Context?, shopId: String?, person: OrderingPersonBean): Intent =
            Intent(context, ShopActivity::class.java).putExtra(SHOP_ID, shopId).putExtra(PERSON, person)
    }

    private var shopId: String? = null
    /**
     * Null until the detail request succeeds; the share button, the head card and getGoodsList all
     * depend on it.
     */
    private var detail: ShopDetail? = null
    /**
     * Set in onCreate before any click or reply can read it.
     */
    private lateinit var person: OrderingPersonBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        shopId = intent.getStringExtra(SHOP_ID)
        // Without a person extra a new default person is used, whose orderingPersonId goes to the
        // cart.
        person = intent.getSerializableExtra(PERSON) as? OrderingPersonBean ?: OrderingPersonBean()
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<View>(R.id.iv_search).setOnClickListener {
            // Passes a copy of the current goods; before the detail loads this is empty.
            startActivity(InStoreSearchActivity.buildIntent(this, ArrayList(getGoodsList()), person))
        }
        findViewById<View>(R.id.tv_to_cart).setOnClickListener { startActivity(Intent(this, ShopCartActivity::class.java)) }
        findViewById<View>(R.id.card_headview).setOnClickListener {
            detail?.let { startActivity(Intent(this, ShopActivityCardActivity::class.java).putExtra("shop_detail", it)) }
        }
        findViewById<View>(R.id.iv_share).setOnClickListener { detail?.let { share(it) } }
        // Registered before refreshShopCart posts, and kept until onDestroy unregisters it.
        EventBus.getDefault().register(this)
        refreshShopCart()
        requestDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun requestDetail() {
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/shop/detail", JSONObject().put("shop_id", shopId).toString(), true,
            object : OnRequestSuccess<BaseResponse<ShopDetail>>() {
                override fun onSuccess(url: String?, data: BaseResponse<ShopDetail>?) {
                    val shop = data?.data ?: return
                    detail = shop
                    findViewById<TextView>(R.id.title_tv).text = shop.title
                    findViewById<TextView>(R.id.tv_shop_name).text = shop.title
                    findViewById<TextView>(R.id.tv_shop_notice).text = shop.delcare
                    findViewById<ImageView>(R.id.iv_shop_logo).loadImage(shop.logo)
                    SuperMarketFragment.newInstance(person).let {
                        // commitNow attaches the fragment at once, so setData reaches a fragment
                        // already in place.
                        supportFragmentManager.beginTransaction().replace(R.id.fl_shop, it).commitNow()
                        it.setData(shop)
                    }
                    // Must follow storing the detail, because matching the repeated order's
                    // products needs getGoodsList.
                    orderAgain()
                    val productId = intent.getStringExtra(PRODUCT_ID)
                    // If no goods item matches the requested product, no detail screen opens.
                    getGoodsList().firstOrNull { it.productId == productId }?.let {
                        startActivity(ShopDetailActivity.buildIntent(this@ShopActivity, shop, null, it, person, isMarketType()))
                    }
                }
            })
    }

    private fun share(shop: ShopDetail) {
        // The delivery time gets the minute suffix appended; the other values go in as received.
        val values = hashMapOf("shopName" to shop.title, "shopLogoUrl" to shop.logo, "qiSong" to shop.min_amount,
            "timeLabel" to shop.pei_time + "分钟", "deliveryPrice" to shop.freight, "isReducePei" to shop.is_reduce_pei,
            "reduceDeliveryPrice" to shop.reduceEd_freight, "isZiti" to shop.is_ziti, "isRefund" to shop.is_refund)
        val item = ShareItem().apply { url = shop.share_url; logo = shop.logo; title = shop.title; description = shop.delcare }
        ShopShareDialog(this, ShopShareDialog.ShopShareModel(values, shop.huodong, item)).show()
    }

    /** Puts the products of a repeated order back into the cart, as many of each as ordered. */
    @Suppress("UNCHECKED_CAST")
    private fun orderAgain() {
        // Reads the extra and then removes it, so a later read of this intent has nothing to add
        // again.
        val products = intent.getSerializableExtra(ORDER_AGAIN) as? ArrayList<ProductModle> ?: return
        intent.removeExtra(ORDER_AGAIN)
        val goods = getGoodsList()
        // Each known product is added once per unit ordered, so a count of 3 calls addCommodity
        // three times; products not in the shop are skipped.
        products.forEach { product ->
            goods.firstOrNull { it.productId == product.product_id }?.let { item ->
                repeat(product.product_number.toIntValue()) { ShopCarOperator.getInstance().addCommodity(item, "", item.name, person.orderingPersonId) }
            }
        }
        // Goes to this screen's own subscriber, which updates the cart count.
        EventBus.getDefault().post(MessageEvent(REFRESH_COMMODITY))
    }

    /** Every product of the shop, once each, as cart items. */
    fun getGoodsList(): List<Goods> {
        // An unloaded shop has no goods.
        val shop = detail ?: return emptyList()
        // The recommended category comes first; distinctBy keeps a product's first occurrence, so
        // one that is both recommended and in a category is counted once, under the recommended
        // title.
        return (listOfNotNull(shop.tj_items) + shop.items.orEmpty()).flatMap { cate ->
            cate.products.orEmpty().map { product ->
                Goods(product, product.product_id, cate.title, -1).also {
                    // The cart id is the product id plus ":0", so "15" becomes "15:0", matching
                    // spec_id "0" below.
                    it.product_id = product.product_id + ":0"
                    it.name = product.title
                    it.price = product.price
                    it.oldprice = product.oldprice
                    it.logo = product.photo
                    it.shop_id = product.shop_id
                    it.shop_name = shop.title
                    it.sale_sku = product.sale_sku
                    it.is_spec = product.is_spec
                    it.spec_id = "0"
                }
            }
        }.distinctBy { it.product_id }
    }

    /** Whether the goods are shown as a market (by sub-category) rather than as one list. */
    fun isMarketType() = detail?.firstgroup_items != null

    /** Folds the shop's head away so its goods fill the screen. */
    fun closeAppBar() {
        ((findViewById<View>(R.id.fl_shop).layoutParams as CoordinatorLayout.LayoutParams).behavior as HeadBehavior).switchToCloseState()
    }

    /** Shows how many of this shop's items are in the cart. */
    fun refreshShopCart() {
        // Counts only the cart items of this shop.
        val count = ShopCarOperator.getInstance().getShopCartCommCount(shopId)
        findViewById<TextView>(R.id.tv_cart_count).text = getString(R.string.cart_count_format, count)
        // Also tells the home list to refresh its shop items.
        EventBus.getDefault().post(MessageEvent(WaiMai_HomeFragment.REFRESH_SHOPITEM))
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Other messages on the same event type are ignored here.
        if (event.message == REFRESH_COMMODITY) refreshShopCart()
    }
}
