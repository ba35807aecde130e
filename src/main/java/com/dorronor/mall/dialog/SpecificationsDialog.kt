/*
 * Shows a bottom sheet where a shopper picks one value per specification position, sees the
 * matching price, stock and picture, and confirms a quantity. setData must run before the first
 * show: it indexes stock entries by their underscore-joined stock_name, records regular and
 * activity price bounds, and stores the rows that onCreate hands to SpecificationsAdapter. Each
 * selection change in the adapter calls setEnableByStock, which either shows the fully chosen
 * combination through setSelectedSpec or lists the missing titles, then marks every option enabled
 * or not. joinActivity decides which prices are shown and is pushed to the adapter when it
 * changes.
 */
package com.dorronor.mall.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.common.utils.toIntValue
import com.dorronor.mall.adapter.SpecificationsAdapter
import com.dorronor.mall.model.SpecificationBean
import com.dorronor.mall.model.StockInfoBean
import com.dorronor.waimai.R

class SpecificationsDialog(context: Context) : BottomSheetDialog(context, R.style.mall_bottom_dialog) {
    var adapter: SpecificationsAdapter? = null
    /**
     * Taken from the sheet container in onCreate and used in onStart to open the sheet fully;
     * stays null if that container is not found.
     */
    var mBehavior: BottomSheetBehavior<FrameLayout>? = null
    private lateinit var photo: String
    /**
     * Zero or less means no purchase limit; onCreate then uses Int.MAX_VALUE as the cap.
     */
    var limitCount: Int = 0
    var joinActivity = true
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvGoodsPrice)?.text = splicePriceStr()
            adapter?.apply { joinActivity = value; notifyDataSetChanged() }
        }
    /**
     * Range bounds shown while no full combination is selected.
     */
    private val minPrice get() = if (joinActivity) _minHuodongPrice else _minPrice
    private val maxPrice get() = if (joinActivity) _maxHuodongPrice else _maxPrice
    /**
     * Set only by setData; reading any of these earlier throws, so setData has to precede the
     * first show.
     */
    private lateinit var _minPrice: String
    private lateinit var _maxPrice: String
    private lateinit var _minHuodongPrice: String
    private lateinit var _maxHuodongPrice: String

    /**
     * Maps a stock_name, the chosen uniqueIds joined by underscores such as "a_b", to its stock
     * entry.
     */
    val stockMap = HashMap<String, StockInfoBean>()
    // For each spec position, the values that occur in out-of-stock combinations
    val noStockKeyList = ArrayList<HashSet<String>>()
    val specifications = ArrayList<SpecificationBean>()
    /**
     * Receives the context, the chosen quantity and the largest quantity allowed.
     */
    var onConfirmListener: ((Context, Int, Int) -> Unit)? = null
    /**
     * Receives the chosen stock entry and the quantity after clamping.
     */
    var onSelectListener: ((StockInfoBean, Int) -> Unit)? = null
    var selectedStockInfoBean: StockInfoBean? = null
        set(value) {
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_specifications_layout)
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window?.attributes = window?.attributes?.apply {
            width = -1
            height = -1
        }
        findViewById<FrameLayout>(com.lxj.xpopup.R.id.design_bottom_sheet)?.let { mBehavior = BottomSheetBehavior.from(it) }
        Utils.LoadStrPicture(context, photo, findViewById(R.id.ivGoodsPic))
        findViewById<RecyclerView>(R.id.rvList)!!.layoutManager = LinearLayoutManager(context)
        // Example: limitCount 3 gives 3, limitCount 0 gives Int.MAX_VALUE.
        val maxCount = if (limitCount > 0) limitCount else Integer.MAX_VALUE
        adapter = SpecificationsAdapter(context, maxCount, joinActivity)
        adapter!!.addData(specifications)
        // Runs before the adapter is attached so the first bind already has enable flags and the
        // header text.
        setEnableByStock()
        findViewById<RecyclerView>(R.id.rvList)!!.adapter = adapter
        findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener { dismiss() }
        // complete enables the confirm button; enable flags are then recomputed for the new
        // selection and every row is rebound.
        adapter!!.onSelectListener = { complete ->
            findViewById<Button>(R.id.btConfirm)!!.isEnabled = complete
            setEnableByStock()
            adapter!!.notifyDataSetChanged()
        }
        findViewById<Button>(R.id.btConfirm)!!.setOnClickListener {
            // Without a login token the dialog stays open and the login screen starts instead.
            if (TextUtils.isEmpty(Api.TOKEN)) {
                context.startActivity(Utils.getLoginIntent(context))
                return@setOnClickListener
            }
            dismiss()
            onConfirmListener?.also {
                if (joinActivity) {
                    // In activity mode the cap is also bounded by the selected stock: limit 0 and
                    // stock "7" give min(Int.MAX_VALUE, 7) = 7.
                    it.invoke(context, adapter!!.buyCount, selectedStockInfoBean?.let { s -> maxCount.coerceAtMost(s.stock.toIntValue()) } ?: maxCount)
                } else it.invoke(context, adapter!!.buyCount, maxCount)
            }
        }
        findViewById<TextView>(R.id.tvGoodsPrice)!!.text = splicePriceStr()
    }

    fun setData(specLength: Int, stockList: List<StockInfoBean>, specifications: List<SpecificationBean>, maxPrice: String, minPrice: String, limitCount: Int, photo: String) {
        this.limitCount = limitCount
        this.photo = photo

        // Clearing first lets setData be called again for another product.
        stockMap.clear()
        noStockKeyList.clear()
        // One set per spec position; setEnableByStock requires this count to equal the number of
        // specification rows.
        for (i in 0 until specLength) {
            noStockKeyList.add(HashSet())
        }
        val noStockList = mutableListOf<String>()

        this.specifications.clear()

        // stockList must be non-empty; its first entry seeds all four bounds before the loop
        // narrows them.
        _minPrice = stockList[0].price
        _maxPrice = stockList[0].price
        _minHuodongPrice = stockList[0].huodong_price
        _maxHuodongPrice = stockList[0].huodong_price

        stockList.forEach { bean ->
            stockMap[bean.stock_name] = bean
            // Stock that does not parse as an integer is not counted as sold out.
            bean.stock.toIntOrNull()?.takeIf { it <= 0 }?.let { noStockList.add(bean.stock_name) }

            _minPrice = minPrice(_minPrice, bean.price)
            _maxPrice = maxPrice(_maxPrice, bean.price)
            _minHuodongPrice = minPrice(_minHuodongPrice, bean.huodong_price)
            _maxHuodongPrice = maxPrice(_maxHuodongPrice, bean.huodong_price)
        }
        this.specifications.addAll(specifications)

        // For key "a_b", "a" goes into set 0 and "b" into set 1.
        noStockList.forEach {
            val resultList = it.split("_")
            resultList.indices.forEach { i ->
                noStockKeyList[i].add(resultList[i])
            }
        }
    }

    private fun minPrice(a: String, b: String): String {
        return if (a.toDoubleValue() >= b.toDoubleValue()) b else a
    }

    /**
     * On a tie the first argument is returned; "12.50" and "9" give "12.50".
     */
    private fun maxPrice(a: String, b: String): String {
        return if (a.toDoubleValue() >= b.toDoubleValue()) a else b
    }

    /**
     * Needs the adapter to exist; runs once in onCreate and again after each selection change.
     */
    private fun setEnableByStock() {
        val specificationsList = adapter!!.data
        val selectedList = ArrayList<String>(specificationsList.size).also { selectedList ->
            specificationsList.forEach { bean ->
                selectedList.add(if (bean.selectedSpecifications == null) "x" else bean.selectedSpecifications!!.uniqueId)
            }
        }
        // All three lengths must agree, since keys are built position by position from these
        // lists.
        if (!(selectedList.size == noStockKeyList.size && selectedList.size == specificationsList.size
                        && noStockKeyList.size == specificationsList.size))
            throw IllegalStateException(context.getString(R.string.mall_程序出错))
        if (!selectedList.contains("x")) {
            // Joins the ids with underscores and strips the trailing one, matching the stock_name
            // format: [a, b] gives "a_b". A key absent from stockMap passes null.
            val key = StringBuilder().apply { selectedList.forEach { this.append(it).append("_") } }.toString()
                    .run { return@run if (this.endsWith("_")) this.substring(0, this.length - 1) else this }
            setSelectedSpec(stockMap[key])
        } else {
            // Appends each missing title and a comma, then drops the final comma.
            val sb = StringBuilder(context.getString(R.string.mall_请选择))
            specificationsList.forEach {
                if (it.selectedSpecifications == null) {
                    sb.append(it.specificationsTitle).append(",")
                }
            }
            setUnselectedSpec(sb.toString().run {
                return@run if (this.endsWith(",")) substring(0, length - 1) else this
            })
            adapter!!.selectSpec = null
        }
        // Each option is tested against the selection it would produce: with [x, b], option a at
        // position 0 is tested as [a, b], so its flag depends on "a_b".
        specificationsList.indices.forEach { selectPosition ->
            specificationsList[selectPosition].specifications.forEach { bean ->
                @Suppress("UNCHECKED_CAST")
                bean.specificationsEnable = judgeSelectEnable((selectedList.clone() as ArrayList<String>).run {
                    this[selectPosition] = bean.uniqueId
                    return@run this
                })
            }
        }
    }

    private fun setSelectedSpec(spec: StockInfoBean?) {
        // A null spec skips the display updates but still clears selectSpec and
        // selectedStockInfoBean below.
        spec?.also {
            val huodong = it.huodong_price.toDoubleValue()
            // The activity price is used only when positive and joined; otherwise the
            // struck-through old price is hidden.
            val useHuodong = huodong > 0 && joinActivity
            findViewById<TextView>(R.id.tvGoodsPrice)!!.text = (if (useHuodong) it.huodong_price else it.price).moneyFormat()
            findViewById<TextView>(R.id.tvGoodsOldPrice)!!.text = SpannableString(it.price.moneyFormat()).also {
                it.setSpan(StrikethroughSpan(), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.tvGoodsInfo)!!.text = context.getString(R.string.mall_stock_format, it.stock)
            findViewById<TextView>(R.id.tvGoodsOldPrice)!!.visibility = if (useHuodong) View.VISIBLE else View.GONE
            Utils.LoadStrPicture(context, spec.photo, findViewById(R.id.ivGoodsPic))
            // Clamps the quantity to stock, then to the limit: buyCount 5, stock "3", limit 2
            // gives 2.
            adapter!!.buyCount = adapter!!.buyCount.coerceAtMost(it.stock.toIntValue()).run {
                return@run if (limitCount > 0) {
                    coerceAtMost(limitCount)
                } else this
            }
        }
        adapter!!.selectSpec = spec
        selectedStockInfoBean = spec
        if (onSelectListener != null && spec != null) onSelectListener!!.invoke(spec, adapter!!.buyCount)
    }

    /**
     * Shows the prompt of missing titles and returns the price to the range.
     */
    private fun setUnselectedSpec(specInfo: String) {
        findViewById<TextView>(R.id.tvGoodsOldPrice)!!.visibility = View.GONE
        findViewById<TextView>(R.id.tvGoodsInfo)!!.text = specInfo
        findViewById<TextView>(R.id.tvGoodsPrice)!!.text = splicePriceStr()
    }

    /**
     * Builds "min-max" from the moneyFormat of both bounds, even when they are equal.
     */
    private fun splicePriceStr() = StringBuilder().append(minPrice.moneyFormat()).append("-").append(maxPrice.moneyFormat())

    // A combination is disabled only when that full combination is out of stock
    private fun judgeSelectEnable(selectedList: ArrayList<String>): Boolean {
        // Any unchosen position keeps the option enabled.
        if (selectedList.contains("x")) {
            return true
        } else {
            // A key missing from stockMap or a non-integer stock counts as in stock.
            val isNoStock = stockMap[selectedList.joinToString("_")]?.stock?.toIntOrNull()?.let { it <= 0 } == true
            // With every position chosen, the value is disabled when the combination of all chosen
            // values is out of stock.
            return !isNoStock
        }
    }

    override fun onStart() {
        super.onStart()
        // Opens the sheet fully and skips the collapsed state.
        mBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Re-renders a kept selection on each show; here joinActivity alone picks the price,
        // without the positive-price check used in setSelectedSpec.
        selectedStockInfoBean?.also {
            findViewById<TextView>(R.id.tvGoodsPrice)!!.text = (if (joinActivity) it.huodong_price else it.price).moneyFormat()
            findViewById<TextView>(R.id.tvGoodsOldPrice)!!.text = SpannableString(it.price.moneyFormat()).also {
                it.setSpan(StrikethroughSpan(), 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            findViewById<TextView>(R.id.tvGoodsInfo)!!.text = context.getString(R.string.mall_stock_format, it.stock)
            findViewById<TextView>(R.id.tvGoodsOldPrice)!!.visibility = if (joinActivity) View.VISIBLE else View.GONE
        }
    }
}
