/*
 * Drives ShopActivity through market and regular shops: category rail, sub-category tags, sort
 * tabs, the spec dialog, the folding shop head and the share card. openShop launches a shop by id
 * and waits a fixed 800 ms for its data. page returns the RecyclerView that VerticalPageView shows
 * now, and row and texts read its laid-out rows. Cart totals are checked in the shop's cart label,
 * in ShopCarOperator's stored cart and, where MainActivity runs, in its cart badge.
 */
package com.dorronor.waimai

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.dorronor.AppTestBase
import com.dorronor.device.Gallery
import com.dorronor.waimai.activity.GuigeDialogActivity
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.adapter.MarketProductAdapter
import com.dorronor.waimai.litepal.ShopCarOperator
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.widget.VerticalPageView
import com.orhanobut.hawk.Hawk
import com.zhy.view.flowlayout.TagFlowLayout
import com.zhy.view.flowlayout.TagView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShopPageTest : AppTestBase() {

    /** A shop as the home shop rows open it. */
    private fun openShop(id: String): ShopActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, id)
        return launch(ShopActivity::class.java, intent).get().also { waitFor(800) }
    }

    /**
     * The current page changes with each category switch, so the list is looked up again on every
     * call.
     */
    private fun page(shop: ShopActivity) = shop.findViewById<VerticalPageView>(R.id.vpvList).getCurrentContentView() as RecyclerView

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Rows that are off screen or lack that view are skipped, so the result can be shorter than
     * itemCount.
     */
    private fun RecyclerView.texts(id: Int) =
        (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }

    private fun cart(shop: ShopActivity) = shop.findViewById<TextView>(R.id.tv_cart_count).text.toString()

    @Test
    fun j8_marketShopShowsCategoriesSubCategoriesAndAddsToCart() {
        Hawk.put("showPrivacyProtocol", false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = launch(MainActivity::class.java).get()
        // MainActivity is started and its floating cart button waited for, so the badge checked at
        // the end is a live view.
        waitFor { main.findViewById<View>(R.id.fb_shop_car)?.visibility == View.VISIBLE }
        val shop = openShop("3")
        assertEquals("便利蜂超市", shop.findViewById<TextView>(R.id.title_tv).text.toString())
        val rail = shop.findViewById<RecyclerView>(R.id.rvCategory)
        assertEquals(2, rail.adapter!!.itemCount)
        assertEquals(listOf("膨化食品", "糖果巧克力"), page(shop).texts(R.id.tv_cate_title))
        val goods = page(shop).adapter as MarketProductAdapter
        // Goods sit at odd positions after their category headers; with four items, positions 1
        // and 3 are the two goods.
        assertEquals(listOf("原味薯片", "牛奶巧克力"), (1 until goods.itemCount step 2).map { goods.getTrueItemData(it).name })
        assertEquals(2, shop.findViewById<RecyclerView>(R.id.rvSubCategory).adapter!!.itemCount)
        // The arrow shows the tag panel over a shadow layer; picking a tag hides the layer again.
        shop.findViewById<View>(R.id.fl_arrow).performClick()
        waitFor(300)
        val tags = shop.findViewById<TagFlowLayout>(R.id.tfl_sub_category)
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.fl_shadow_layer).visibility)
        assertEquals(2, tags.childCount)
        tags.getChildAt(1).performClick()
        waitFor(300)
        assertEquals(View.GONE, shop.findViewById<View>(R.id.fl_shadow_layer).visibility)

        rail.row(1).performClick()
        waitFor { page(shop).texts(R.id.tv_goods_name) == listOf("可乐 330ml") }
        assertEquals(listOf("碳酸饮料"), page(shop).texts(R.id.tv_cate_title))
        page(shop).row(1).findViewById<View>(R.id.tv_add).performClick()
        page(shop).row(1).findViewById<View>(R.id.tv_add).performClick()
        waitFor(100)
        assertEquals("购物车 2 件", cart(shop))
        assertEquals("2", page(shop).row(1).findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("便利蜂超市", ShopCarOperator.getInstance().shopCar.single().shop_name)
        waitFor { main.findViewById<TextView>(R.id.tv_commodity_count).text.toString() == "2" }
        assertEquals("2", main.findViewById<TextView>(R.id.tv_commodity_count).text.toString())
    }

    @Test
    fun j8_sortTabsOrderOneSubCategory() {
        val shop = openShop("1")
        shop.findViewById<RecyclerView>(R.id.rvCategory).row(1).performClick()
        waitFor { page(shop).texts(R.id.tv_goods_name) == listOf("红烧牛肉面", "卤蛋") }
        // The sort tabs sit in row 0 of the goods page; each tap is followed by a 100 ms pause for
        // the reorder.
        fun tap(id: Int) = page(shop).row(0).findViewById<View>(id).performClick().also { waitFor(100) }
        tap(R.id.tv_sort_price)
        assertEquals(listOf("卤蛋", "红烧牛肉面"), page(shop).texts(R.id.tv_goods_name))
        tap(R.id.tv_sort_price)
        assertEquals(listOf("红烧牛肉面", "卤蛋"), page(shop).texts(R.id.tv_goods_name))
        tap(R.id.tv_sort_sales)
        assertEquals(listOf("卤蛋", "红烧牛肉面"), page(shop).texts(R.id.tv_goods_name))
        tap(R.id.tv_sort_default)
        assertEquals(listOf("红烧牛肉面", "卤蛋"), page(shop).texts(R.id.tv_goods_name))
        val tea = openShop("2")
        page(tea).row(0).findViewById<View>(R.id.tv_sort_discount).performClick().also { waitFor(100) }
        assertEquals(listOf("杨枝甘露", "珍珠奶茶"), page(tea).texts(R.id.tv_goods_name))
    }

    @Test
    fun j2_specAndAttributesPickTheCartLineAndStockIsChecked() {
        val shop = openShop("1")
        page(shop).row(1).findViewById<View>(R.id.tv_spec).performClick()
        val guige = launch(GuigeDialogActivity::class.java, nextStarted(shop)).get()
        waitFor { guige.findViewById<TextView>(R.id.mTvSales).text.isNotEmpty() }
        assertEquals("已售320份", guige.findViewById<TextView>(R.id.mTvSales).text.toString())
        assertEquals("整只鸡腿现炸，配时蔬和米饭。", guige.findViewById<TextView>(R.id.tv_goodsInfo).text.toString())
        guige.findViewById<View>(R.id.addShopCart).performClick()
        waitFor(100)
        assertEquals("1", guige.findViewById<TextView>(R.id.tv_comm_count).text.toString())
        assertEquals(View.VISIBLE, guige.findViewById<View>(R.id.ll_opt_btn).visibility)
        assertEquals("购物车 1 件", cart(shop))

        val attrs = guige.findViewById<RecyclerView>(R.id.rv_attr).row(0).findViewById<TagFlowLayout>(R.id.tfl_attr)
        attrs.getChildAt(1).performClick()
        // The count shown is for the selected combination, so switching attribute shows 0 although
        // the cart still holds one.
        assertEquals("0", guige.findViewById<TextView>(R.id.tv_comm_count).text.toString())
        assertEquals("已选：标准份/微辣", guige.findViewById<TextView>(R.id.mTvChecked).text.toString())
        val specs = guige.findViewById<TagFlowLayout>(R.id.tfl_spec)
        specs.getChildAt(1).performClick()
        assertEquals("26.00", guige.findViewById<TextView>(R.id.mTvPrice).text.toString())
        // Only the picked spec tag is checked, so the spec choice is single-select.
        assertEquals(listOf(false, true), (0..1).map { (specs.getChildAt(it) as TagView).isChecked })
        guige.findViewById<View>(R.id.addShopCart).performClick()
        repeat(20) { guige.findViewById<View>(R.id.tvAdd).performClick() }
        waitFor(100)
        assertEquals("20", guige.findViewById<TextView>(R.id.tv_comm_count).text.toString())
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        assertEquals("购物车 21 件", cart(shop))
    }

    @Test
    fun j2_specWithoutOriginalPriceOpens() {
        val shop = openShop("1")
        page(shop).row(1).findViewById<View>(R.id.tv_spec).performClick()
        val intent = nextStarted(shop)!!.apply { (getSerializableExtra(GuigeDialogActivity.GOODS_ITEM) as Goods).productsEntity.specs[0].oldprice = "" }
        val guige = launch(GuigeDialogActivity::class.java, intent).get()
        assertEquals("22.00", guige.findViewById<TextView>(R.id.mTvPrice).text.toString())
        assertEquals(View.GONE, guige.findViewById<View>(R.id.mTvOriginPrice).visibility)
    }

    @Test
    fun j8_leavingTheMarketShopRightAwayDoesNotCrash() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ShopActivity::class.java).putExtra(ShopActivity.SHOP_ID, "3")
        val controller = launch(ShopActivity::class.java, intent)
        waitFor { controller.get().supportFragmentManager.findFragmentById(R.id.fl_shop) != null }
        controller.pause().stop().destroy()
        waitFor(800)
        assertTrue(controller.get().isDestroyed)
    }

    @Test
    fun j10_shopHeadFoldsAwayAndBack() {
        val shop = openShop("1")
        val list = shop.findViewById<View>(R.id.fl_shop)
        val top = list.top
        assertTrue(top > shop.findViewById<View>(R.id.card_headview).bottom)
        val rv = shop.findViewById<androidx.core.widget.NestedScrollView>(R.id.content_view)
        // consumed receives how much the parent took and is reused across the calls.
        val consumed = IntArray(2)
        // Nested scrolling must be started on the vertical touch axis before pre-scroll dispatches
        // reach the parent.
        rv.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
        rv.dispatchNestedPreScroll(0, 30, consumed, null, ViewCompat.TYPE_TOUCH)
        assertEquals(-30f, list.translationY)
        rv.dispatchNestedPreScroll(0, 500, consumed, null, ViewCompat.TYPE_TOUCH)
        assertEquals(-48f, list.translationY)
        rv.dispatchNestedPreScroll(0, -500, consumed, null, ViewCompat.TYPE_TOUCH)
        assertEquals(0f, list.translationY)
        rv.stopNestedScroll(ViewCompat.TYPE_TOUCH)
        shop.findViewById<RecyclerView>(R.id.rvCategory).row(1).performClick()
        waitFor(100)
        assertEquals(-48f, list.translationY)
    }

    @Test
    fun j6_shareCardShowsTheShopSavesAndShares() {
        val shop = openShop("1")
        shop.findViewById<View>(R.id.iv_share).performClick()
        waitFor(200)
        val card = ShadowDialog.getLatestDialog()
        assertEquals("老王快餐", card.findViewById<TextView>(R.id.tvShopName).text.toString())
        assertEquals("起送¥20 30分钟", card.findViewById<TextView>(R.id.tvTimeLabel).text.toString())
        assertEquals("配送费¥2", card.findViewById<TextView>(R.id.tvDeliveryLabel).text.toString())
        val old = card.findViewById<TextView>(R.id.tvDeliveryLabel2)
        assertEquals("¥5", old.text.toString())
        val tags = card.findViewById<TagFlowLayout>(R.id.tflActivityTag)
        assertEquals(listOf("满30减5", "新客立减3元", "支持自提", "极速退款"),
            (0 until tags.childCount).map { ((tags.getChildAt(it) as ViewGroup).getChildAt(0) as TextView).text.toString() })
        card.findViewById<View>(R.id.tvSave).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(Gallery.images.single().length() > 0)
        card.findViewById<View>(R.id.tvQQ).performClick()
        val sent = nextStarted(shop)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("waimai/shop/detail.html?shop_id=1"))
    }
}
