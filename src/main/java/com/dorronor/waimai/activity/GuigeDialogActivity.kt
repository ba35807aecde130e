/*
 * Shows a product options dialog for one product and updates the cart for the chosen spec and
 * attribute values. onCreate reads a Goods and an OrderingPersonBean from the intent, and setData
 * splits a multi-spec product into one child Goods per spec. requestProduct then fetches sales,
 * likes and the intro asynchronously, and dealWithSpec, dealWithAttr and dealWithFirstComm build
 * the selectors and show the starting cart count. The current choice lives in tempItem,
 * specPosition, attrName and shopCartAttrName, and dealWithCommCount rebuilds them after every
 * selection or cart change. SaveCommodityUtils stores cart counts per product id, cart key and
 * ordering person.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dorronor.common.model.Data_WaiMai_ShopDetail
import com.dorronor.common.model.Response_WaiMai_ShopDetail
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.LogUtil
import com.dorronor.common.utils.NumberFormatUtils
import com.dorronor.common.utils.OnRequestSuccessCallback
import com.dorronor.common.utils.SaveCommodityUtils
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.GoodsCardGuiGeAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import com.liaoinstan.springview.utils.DensityUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_guige_dialog.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnRequestSuccessCallback so that HttpUtils.postUrl can deliver the product detail
 * response to onSuccess and the two animate hooks.
 */
class GuigeDialogActivity : Activity(), OnRequestSuccessCallback {

    /**
     * Usable row width: screen width minus 24dp, set in onCreate. It stays -1 until then.
     */
    private var canShowWidth: Int = -1

    /**
     * Created in dealWithAttr. While it is null, the getSelectedAttrName, getAttrName and
     * getShopCartAttrName builders return their fallbacks instead of attribute text.
     */
    var dialogAdapter: GoodsCardGuiGeAdapter? = null
    private lateinit var mInflater: LayoutInflater
    private lateinit var item: Goods
    private lateinit var goodList: MutableList<Goods>
    private lateinit var detail: Data_WaiMai_ShopDetail.DetailEntity
    /**
     * True only when dealWithSpec finds specs and per-spec children. It decides whether tempItem
     * comes from goodList[specPosition] or from item.
     */
    private var isSpecComm: Boolean = false

    private lateinit var context: Context
    private lateinit var mValsList: ArrayList<String>
    private lateinit var spec: Array<String>
    private lateinit var mAdapter: TagAdapter<String>
    private lateinit var specsEntityList: List<Data_WaiMai_ShopDetail.DetailEntity.SpecsEntity>
    private lateinit var specification: List<Data_WaiMai_ShopDetail.DetailEntity.SpecificationEntity>
    /**
     * Index into both specsEntityList and goodList, which line up because setData adds one child
     * per spec in list order.
     */
    private var specPosition: Int = 0
    /**
     * Width of one spec tag, so that three tags fit per row with two 8dp gaps.
     */
    private var minWidth: Int = 0
    private var unit = ""
    /**
     * The Goods that the cart buttons act on. It is assigned by dealWithSpec (through selectTag)
     * or by dealWithFirstComm before any click listener is registered.
     */
    private lateinit var tempItem: Goods
    /**
     * Attribute string in the form "-key_value" per attribute, passed to addCommodity.
     */
    private var attrName: String? = null
    /**
     * Cart key made of the goods name plus "+value" per attribute, so each attribute combination
     * is counted separately.
     */
    private var shopCartAttrName: String? = null
    private var isSelect = true
    private var isAttrSelect = true
    /**
     * When set by the confirm button, dealWithCommCount closes the dialog after a successful add.
     */
    private var isSelectedOk = false
    private lateinit var orderingPersonBean: OrderingPersonBean

    companion object {
        const val GOODS_ITEM = "GOODS_ITEM"
        const val INTENT_PARAM_ORDERING_PERSON_INFO = "orderPersonInfo"

        @JvmStatic
        fun buildIntent(context: Context, goods: Goods, orderingPersonBean: OrderingPersonBean): Intent {
            val intent = Intent(context, GuigeDialogActivity::class.java)
            intent.putExtra(GOODS_ITEM, goods)
            intent.putExtra(INTENT_PARAM_ORDERING_PERSON_INFO, orderingPersonBean)
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guige_dialog)
        context = this
        isSelectedOk = false
        mInflater = LayoutInflater.from(context)
        // Stretches the window to full screen so that the panel below can be sized against the
        // display.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Example: a 1080px wide screen at density 3 gives 1080 - 72 = 1008.
        canShowWidth = resources.displayMetrics.widthPixels - DensityUtil.dip2px(context, 24f)

        // The panel takes 85% of the screen height. For example, 2000px gives 1700px.
        val params: ConstraintLayout.LayoutParams = (ll_out.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = (resources.displayMetrics.heightPixels * 0.85).toInt()
        }
        ll_out.layoutParams = params

        ll_content.layoutParams = ll_content.layoutParams.apply {
            height = (resources.displayMetrics.heightPixels * 0.85).toInt()
        }
        // With canShowWidth 1008 and 16dp = 48px, each tag is (1008 - 48) / 3 = 320px.
        minWidth = (canShowWidth - DensityUtil.dip2px(context, 16f)) / 3


        // The close icon and the title bar both simply dismiss the dialog.
        mIvclose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        rl_titleBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        //获取数据
        val goods: Goods = intent.getSerializableExtra(GOODS_ITEM) as Goods
        // The cast throws if the extra is missing, so callers must go through buildIntent.
        orderingPersonBean = intent.getSerializableExtra(INTENT_PARAM_ORDERING_PERSON_INFO) as OrderingPersonBean
        if (goods != null) {
            Log.d("GuigeDialog", "${goods.title} " + "图片 == ${goods.logo}")
            mTvGoodsName.text = goods.name
            unit = goods.unit
            Glide.with(this).asBitmap().load(goods.logo).into(iv_GoodsPhoto)
            mTvPrice.text = goods.price
            var productId = goods.product_id
            // setData must run before dealWithSpec and dealWithAttr, because it initialises the
            // lateinit lists they read.
            setData(goods, orderingPersonBean)
            // The response arrives later in onSuccess and may overwrite unit after selectTag has
            // already used the original value.
            requestProduct("client/waimai/shop/product", productId)

            //处理规格
            dealWithSpec()
            //处理属性
            dealWithAttr()
            //处理默认数据
            dealWithFirstComm()
        }

        // The add-to-cart button and the plus button share addGoods. The button is shown when the
        // count is zero, the plus/minus row otherwise.
        addShopCart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addGoods()
            }
        })
        tvAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addGoods()
            }
        })

        tvMinus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The count is only refreshed when minusCommodity reports a change. tvMinus is
                // made unclickable while the count is zero.
                if (SaveCommodityUtils.minusCommodity(tempItem, shopCartAttrName, orderingPersonBean.orderingPersonId)) {
                    dealWithCommCount()
                }
            }
        })
        tvSelected.setSelected(true)
        tvSelected.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is set before addGoods, so a successful add closes the dialog from
                // dealWithCommCount. If the stock check fails, the dialog stays open.
                isSelectedOk = true
                addGoods()
            }
        })

    }

    /**
     * Refuses the add when one more item would exceed stock. For example, sale_sku 5 with 5
     * already counted gives 5 < 6, so a toast is shown and nothing is added. For spec goods,
     * product_id is "productId:specId", so stock is checked per spec.
     */
    private fun addGoods() {
        LogUtil.i("shop_id---" + tempItem.shop_id + "---product_id---" + tempItem.product_id + "--tempItem.sale_sku-" + tempItem.sale_sku)
        if (tempItem.sale_sku < SaveCommodityUtils.getGoodsNum(tempItem.shop_id, tempItem.product_id) + 1) {
            ToastUtil.show("库存不足")
            return
        }
        if (SaveCommodityUtils.addCommodity(tempItem, attrName, shopCartAttrName, orderingPersonBean.orderingPersonId)) {
            dealWithCommCount()
        }
    }

    /**
     * Posts {"product_id": productId} to the given path. A JSONException only prints a stack
     * trace, and the request is still sent.
     */
    private fun requestProduct(api: String, productId: String?) {
        val obj = JSONObject()
        try {
            obj.put("product_id", productId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val paramsJson = obj.toString()
        HttpUtils.postUrl(this, api, paramsJson, false, this)
    }

    /**
     * An error field of "0" means success. Only the sales text, like count and intro are updated
     * from the response; price and specs keep the values from the intent. Any other error code
     * goes to Utils.exit and a toast, and any exception while parsing or reading fields shows a
     * toast and is saved through saveCrashInfo2File.
     */
    override fun onSuccess(url: String, str: String) {
        try {
            val response = Gson().fromJson(str, Response_WaiMai_ShopDetail::class.java)
            if ("0" == response.error) {
                val data = response.data
                val detail = data.detail
                unit = detail.unit
                mTvSales.text = String.format(getString(R.string.已售_), detail.sales, detail.unit)
                mTvZan.text = getString(R.string.赞f, detail.good)
                tv_goodsInfo.text = if (TextUtils.isEmpty(detail.intro)) getString(R.string.暂无商品信息) else detail.intro
            } else {
                Utils.exit(this, response.error)
                ToastUtil.show(response.message)
            }
        } catch (e: Exception) {
            ToastUtil.show(R.string.接口异常)
            Utils.saveCrashInfo2File(e)
            e.printStackTrace()
        }

    }

    /**
     * Required by OnRequestSuccessCallback. This screen shows no loading or error animation.
     */
    override fun onBeforeAnimate() {

    }

    override fun onErrorAnimate() {

    }

    /**
     * The spec row is shown only when the product has specs and setData built children, which
     * happens only when is_spec is "1". Otherwise the product is handled as a single item.
     */
    private fun dealWithSpec() {
        if (specsEntityList == null || specsEntityList.size <= 0 || goodList.isEmpty()) {
            isSpecComm = false
            ll_spec.setVisibility(View.GONE)
        } else {
            isSpecComm = true
            ll_spec.setVisibility(View.VISIBLE)
            mValsList = ArrayList()
            for (specsEntity: Data_WaiMai_ShopDetail.DetailEntity.SpecsEntity in specsEntityList) {
                mValsList.add(specsEntity.spec_name)
            }
            this.spec = mValsList.toTypedArray()

            // Each tag is minWidth wide. Columns 1 and 2 get an 8dp left margin, and tags after
            // the first row get an 8dp top margin. For example, position 4 has 4 % 3 = 1 and 4 >
            // 2, so it gets both margins.
            mAdapter = object : TagAdapter<String>(spec) {
                override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                    val flShop: TextView = mInflater.inflate(R.layout.adapter_goodslist_guigedialog_item, tfl_spec, false) as TextView
                    flShop.text = s
                    val lp = flShop.layoutParams as ViewGroup.MarginLayoutParams
                    lp.width = minWidth
                    when (position % 3) {
                        0 -> {
                        }
                        1 -> {
                            lp.leftMargin = DensityUtil.dip2px(context, 8f)
                        }
                        2 -> {
                            lp.leftMargin = DensityUtil.dip2px(context, 8f)
                        }
                    }
                    if (position > 2) {
                        lp.topMargin = DensityUtil.dip2px(context, 8f)
                    }
                    flShop.layoutParams = lp
                    return flShop
                }
            }

            tfl_spec.adapter = mAdapter
            // Preselects the first spec and applies its price and cart count straight away.
            if (spec != null && spec.size > 0) {
                mAdapter.setSelectedList(0)
                selectTag(0)
            }
            tfl_spec.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                    selectTag(position)
                    return true
                }
            })

            // Tracks whether any spec tag is still selected.
            tfl_spec.setOnSelectListener(object : TagFlowLayout.OnSelectListener {
                override fun onSelected(selectPosSet: Set<Int>) {
                    if (selectPosSet.size == 0) {
                        isSelect = false
                    } else {
                        isSelect = true
                    }
                }

            })

        }


    }

    /**
     * The attribute list is hidden when there is no specification, but the adapter is still
     * created and given the list, so the name builders always see a non-null adapter afterwards.
     */
    private fun dealWithAttr() {

        if (specification != null && specification.size > 0) {
            ll_attr.setVisibility(View.VISIBLE)
        } else {
            ll_attr.setVisibility(View.GONE)
        }
        rv_attr.setLayoutManager(LinearLayoutManager(context))
        dialogAdapter = GoodsCardGuiGeAdapter(context, minWidth)
        rv_attr.setAdapter(dialogAdapter)
        if (dialogAdapter != null) {
            dialogAdapter!!.setData(specification)
        }
        if (dialogAdapter != null) {
            dialogAdapter!!.setOnSelectListener(object : GoodsCardGuiGeAdapter.OnSelectListener {
                // Scans the selection map by index 0 until its size and updates isAttrSelect from
                // each entry, then rebuilds the cart keys and count for the new attribute choice.
                override fun onSelected(selectMap: SparseArray<Int>) {
                    var size: Int = selectMap.size()
                    for (i in 0..size - 1) {
                        var value: Int? = selectMap.get(i)
                        if (value != null && value == 0) {
                            isAttrSelect = false
                        } else
                            isAttrSelect = true
                    }
                    dealWithCommCount()
                }

            })
        }

    }

    /**
     * Applies the chosen spec to the header. The struck-through original price is shown only when
     * price is below oldprice. For example, price 8 and oldprice 10 shows it; 10 and 10 hides it.
     */
    private fun selectTag(position: Int) {
        specPosition = position
        val specsEntity: Data_WaiMai_ShopDetail.DetailEntity.SpecsEntity = specsEntityList[position]
        mTvPrice.text = specsEntity.price
        //设置起售
        mTvStartSales.text = context.getString(R.string.起售fm, specsEntity.start_selling, unit)

        mTvOriginPrice.text = NumberFormatUtils.getInstance().format((Utils.parseDouble(specsEntity.oldprice)))
        mTvOriginPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        if (Utils.parseDouble(specsEntity.price) < Utils.parseDouble(specsEntity.oldprice)) {
            mTvOriginPrice.visibility = View.VISIBLE
        } else {
            mTvOriginPrice.visibility = View.GONE
        }

        dealWithCommCount()

    }

    /**
     * For multi-spec goods, builds one cart Goods per spec that copies shared fields from the
     * product and per-spec fields from the spec. For example, product 123 with spec 7 named
     * "Large" gets product_id "123:7" and the name "title(Large)".
     */
    fun setData(goods: Goods, personBean: OrderingPersonBean) {
        this.orderingPersonBean = personBean
        this.item = goods
        this.goodList = ArrayList()
        detail = item.productsEntity
        specsEntityList = item.productsEntity.specs
        specification = item.productsEntity.specification
        if ("1" == item.is_spec) {
            //多规格 转化为相应的多个商品数据
            if (specsEntityList != null) {
                for (i in 0 until specsEntityList.size) {
                    val child = Goods()
                    child.is_spec = detail.is_spec
                    child.is_must = detail.is_must
                    child.price = specsEntityList.get(i).price
                    child.product_id = detail.product_id + ":" + specsEntityList[i].spec_id
                    child.productId = detail.product_id
                    child.productsEntity = detail
                    child.pagePrice = specsEntityList.get(i).package_price
                    child.sale_sku = specsEntityList.get(i).sale_sku
                    child.shop_id = detail.shop_id
                    child.logo = specsEntityList.get(i).spec_photo
                    child.spec_id = specsEntityList.get(i).spec_id
                    child.name = detail.title + "(" + specsEntityList.get(i).spec_name + ")"
                    child.specName = specsEntityList.get(i).spec_name
                    child.shop_name=item.shop_name
                    child.is_discount = specsEntityList.get(i).is_discount
                    child.oldprice = specsEntityList.get(i).oldprice
                    child.diffprice = specsEntityList.get(i).diffprice
                    LogUtil.i("detail.shop_title()--" + item.shop_name)
                    child.typeId = item.typeId
                    child.cate_id = item.getCate_id()
                    child.cat_id = item.getCat_id()
                    child.is_half= item.is_half
                    child.start_selling = specsEntityList.get(i).start_selling
                    goodList.add(child)
                }
            }
        }
    }

    /**
     * Picks the current Goods, rebuilds both attribute strings and the cart key, and reads the
     * count for that key. A count of zero shows the add button and disables minus; otherwise the
     * plus/minus row shows the count. It then posts refresh events for the three listing screens.
     */
    private fun dealWithCommCount() {
        if (isSpecComm)
            tempItem = goodList.get(specPosition)
        else tempItem = item
        attrName = getAttrName()
        shopCartAttrName = tempItem.name + getShopCartAttrName()
        var sname: String = getSelectedAttrName()
        // The "selected" label joins the spec name with the attribute values, for example
        // "Large/Hot".
        mTvChecked.text = getString(R.string.已选s, tempItem.specName + sname)
        val productId: String? = tempItem.product_id
        val commCount = SaveCommodityUtils.getCommodityCount(productId, shopCartAttrName, orderingPersonBean.orderingPersonId)
        if (commCount == 0) {
            tvMinus.setClickable(false)
        } else {
            tvMinus.setClickable(true)
        }

        addShopCart.visibility = if (commCount == 0) View.VISIBLE else View.GONE
        ll_opt_btn.visibility = if (commCount == 0) View.GONE else View.VISIBLE
        tv_comm_count.setText(commCount.toString())
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(ShopDetailActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(InStoreSearchActivity.REFRESH_GOODS))
        if (isSelectedOk) {
            finish()
        }
    }

    /**
     * Reads the adapter's key map and value map at the same indexes. Values "Large" and "Hot" give
     * "/Large/Hot".
     */
    fun getSelectedAttrName(): String {
        if (dialogAdapter != null) {
            val map: SparseArray<String?> = dialogAdapter!!.getValMap()
            val kMap: SparseArray<String> = dialogAdapter!!.getKeyMap()
            val stringBuilder = StringBuilder()
            for (i in 0 until kMap.size()) {
                stringBuilder.append("/" + map.get(i))
            }

            return stringBuilder.toString()
        } else
            return ""
    }

    /**
     * Builds the same pairs in the form "-key_value". For example, keys size and temp give
     * "-size_Large-temp_Hot".
     */
    fun getAttrName(): String? {
        if (dialogAdapter != null) {
            val map: SparseArray<String?> = dialogAdapter!!.getValMap()
            val kMap: SparseArray<String> = dialogAdapter!!.getKeyMap()
            val stringBuilder = StringBuilder()
            for (i in 0 until kMap.size()) {
                stringBuilder.append("-" + kMap.get(i) + "_" + map.get(i))
            }

            return stringBuilder.toString()
        }

        return null
    }

    /**
     * Iterates the value map only and gives "+Large+Hot", which dealWithCommCount prefixes with
     * the goods name to form the cart key.
     */
    fun getShopCartAttrName(): String? {
        if (dialogAdapter != null) {
            val map: SparseArray<String?> = dialogAdapter!!.getValMap()
            val stringBuilder = StringBuilder()
            for (i in 0 until map.size()) {
                stringBuilder.append("+" + map.get(i))
            }

            return stringBuilder.toString()
        }

        return null
    }

    /**
     * Same as dealWithCommCount, but for the first spec and the first value of each attribute. It
     * runs once from onCreate, posts only two refresh events and never closes the dialog.
     */
    private fun dealWithFirstComm() {
        if (isSpecComm)
            tempItem = goodList.get(0)
        else tempItem = item
        attrName = getFirstAttrName()
        shopCartAttrName = tempItem.name + getFirstShopCartAttrName()
        val commCount = SaveCommodityUtils.getCommodityCount(tempItem.product_id, shopCartAttrName, orderingPersonBean.orderingPersonId)
        if (commCount == 0) {
            tvMinus.setClickable(false)
            addShopCart.visibility = View.VISIBLE
            ll_opt_btn.visibility = View.GONE
        } else {
            tvMinus.setClickable(true)
            addShopCart.visibility = View.GONE
            ll_opt_btn.visibility = View.VISIBLE
        }
        tv_comm_count.setText(commCount.toString())
        EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
        EventBus.getDefault().post(MessageEvent(ShopDetailActivity.REFRESH_COMMODITY))
    }

    /**
     * Uses the first value of every specification, so each val list must be non-empty, or get(0)
     * throws. It returns "" when there are no attributes.
     */
    fun getFirstAttrName(): String? {

        val stringBuilder = StringBuilder()
        if (specification.size > 0) {
            for (i in 0 until specification.size) {
                stringBuilder.append("-" + specification.get(i).key + "_" + specification.get(i).`val`.get(0))
            }
            return stringBuilder.toString()
        }

        return ""
    }

    /**
     * The "+value" counterpart of getFirstAttrName, with the same requirement that each val list
     * be non-empty.
     */
    fun getFirstShopCartAttrName(): String? {
        val stringBuilder = StringBuilder()
        if (specification.size > 0) {
            for (i in 0 until specification.size) {
                stringBuilder.append("+" + specification.get(i).`val`.get(0))
            }
            return stringBuilder.toString()
        }

        return ""
    }


    /**
     * Every close path, including the one after a confirmed add, plays the dialog's exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.guige_exit_out_anim)
    }


}
