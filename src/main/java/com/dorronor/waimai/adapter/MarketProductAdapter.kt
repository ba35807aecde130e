/*
 * Shows a market shop's goods as one flat list in which each sub-category contributes a header row
 * followed by its goods. addData keeps the non-empty groups, and rebuild flattens them into rows.
 * While flattening, goods under a header that carries a CateNodeInfo are ordered by sortData using
 * the comparator chosen by getComparator. Tapping a sort tab on a header changes that
 * CateNodeInfo's currentSortType, rebuilds the rows and redraws the list. Cart changes on a goods
 * row redraw that row and ask the ShopActivity to refresh its cart.
 */
package com.dorronor.waimai.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.loadImage
import com.dorronor.common.utils.moneyFormat
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.OrderingPersonBean

/**
 * Returns a new sorted copy of copyData, so copyData itself keeps its order. An unknown sort type
 * (including 0, the default tab) returns copyData itself, not a copy.
 */
fun CateNodeInfo.sortData():ArrayList<Goods>{
    val comparator = getComparator(currentSortType) ?: return copyData
    // sortWith is a stable sort, so goods that compare equal keep their copyData order.
    val list = ArrayList<Goods>(copyData)
    list.sortWith( comparator = object :Comparator<Goods>{
        override  fun compare(o1: Goods, o2: Goods): Int {
            return comparator(o1,o2)
        }
    })
    return list
}
/**
 * Maps a sort type to a comparator: 5 is price descending, 4 is price ascending, 2 is sales
 * descending and 1 is diffprice descending. Any other type gives null, meaning no sorting.
 */
fun getComparator(sortType:Int):((o1:Goods, o2:Goods)->Int)?{
    when(sortType){
        // price, highest first
        5-> {
             return { o1: Goods, o2: Goods ->
                 val d1 = Utils.parseDouble(o1.price)
                 val d2 = Utils.parseDouble(o2.price)
                 if (d1 > d2) -1 else if (d1 < d2) 1 else 0
            }
        }
        // price, lowest first
        4-> {
             return { o1: Goods, o2: Goods ->
                 val d1 = Utils.parseDouble(o1.price)
                 val d2 = Utils.parseDouble(o2.price)
                 if (d1 > d2) 1 else if (d1 < d2) -1 else 0
            }
        }
        // sales, highest first
        2-> {
             // Negating the difference puts higher sales first. For example, sales of 3 and 10
             // give -(3-10) = 7, so the second goods item comes first.
             return { o1: Goods, o2: Goods ->- (Utils.parseInt(o1.productsEntity.sales) - Utils.parseInt(o2.productsEntity.sales))}
        }

        // discount, largest first
        1-> {
            return { o1: Goods, o2: Goods ->
                val d1 = Utils.parseDouble(o1.diffprice)
                val d2 = Utils.parseDouble(o2.diffprice)
                if (d1 > d2) -1 else if (d1 < d2) 1 else 0
            }
        }
    }
    return  null
}

/**
 * A market shop's goods page: per sub-category a header (title and sort tabs) and its goods with
 * cart controls.
 */
class MarketProductAdapter(private val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * Holds the groups as added; rows is rebuilt from them whenever the sort type changes.
     */
    private val groups = ArrayList<List<Goods>>()
    private val rows = ArrayList<Goods>()
    private var person = OrderingPersonBean()
    /**
     * lateinit, so it must be assigned before any cart change on a goods row, or the cart callback
     * throws.
     */
    lateinit var shopActivityObject: ShopActivity
    private var showSpec: (Goods) -> Unit = {}
    private var itemClick: (Goods) -> Unit = {}

    fun setOrderingPersonBean(bean: OrderingPersonBean) {
        person = bean
    }

    fun setShowSpecListener(listener: (Goods) -> Unit) {
        showSpec = listener
    }

    fun setOnItemClickListener2(listener: (Goods) -> Unit) {
        itemClick = listener
    }

    fun clearData() {
        groups.clear()
        rows.clear()
    }

    /** Each group is a header Goods carrying cateNodeInfo, then that sub-category's goods. */
    fun addData(data: List<List<Goods>>) {
        // Dropping empty groups lets rebuild read group[0] without an index error.
        groups.addAll(data.filter { it.isNotEmpty() })
        rebuild()
    }

    private fun rebuild() {
        rows.clear()
        groups.forEach { group ->
            rows.add(group[0])
            // When the header has a CateNodeInfo, the goods rows come from its copyData, not from
            // the rest of the group; otherwise the group's remaining items are used unsorted.
            rows.addAll(group[0].cateNodeInfo?.sortData() ?: group.drop(1))
        }
    }

    fun getTrueItemData(position: Int) = rows[position]

    /** The row of a sub-category's header, or null when the page does not hold it. */
    fun scrollToSelectedCategory(cate: CateNodeInfo): Int? =
        rows.indexOfFirst { it.cateNodeInfo?.cate_id == cate.cate_id }.takeIf { it >= 0 }

    override fun getItemCount() = rows.size

    /**
     * Only header rows carry a CateNodeInfo, so 21 marks a header and 18 marks a goods row;
     * onCreateViewHolder relies on the same two values.
     */
    override fun getItemViewType(position: Int) = if (rows[position].cateNodeInfo != null) 21 else 18

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(
        LayoutInflater.from(context).inflate(if (viewType == 21) R.layout.item_market_cate_header else R.layout.item_market_goods, parent, false)
    )

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val goods = rows[position]
        val cate = goods.cateNodeInfo
        if (cate != null) {
            holder.getView<TextView>(R.id.tv_cate_title).text = cate.title
            // Pairs each tab view with the sort type it selects. The price tab stands for both 4
            // and 5.
            mapOf(R.id.tv_sort_default to 0, R.id.tv_sort_sales to 2, R.id.tv_sort_price to 4, R.id.tv_sort_discount to 1)
                .forEach { (id, type) ->
                    holder.getView<TextView>(id).apply {
                        // The price tab stays highlighted in both price directions.
                        isSelected = cate.currentSortType == type || type == 4 && cate.currentSortType == 5
                        setOnClickListener {
                            // Tapping price while it is ascending (4) switches it to descending
                            // (5). Any other tap sets the tab's own type, so tapping price while
                            // descending returns it to 4. The type lives on the shared
                            // CateNodeInfo, so it survives rebuild.
                            cate.currentSortType = if (type == 4 && cate.currentSortType == 4) 5 else type
                            rebuild()
                            notifyDataSetChanged()
                        }
                    }
                }
            return
        }
        holder.getView<ImageView>(R.id.iv_goods).loadImage(goods.logo)
        holder.getView<TextView>(R.id.tv_goods_name).text = goods.name
        holder.getView<TextView>(R.id.tv_goods_price).text = goods.price.moneyFormat()
        holder.getView<TextView>(R.id.tv_goods_old_price).apply {
            // The old price is shown only when it is higher than the current price, e.g. 12 versus
            // 9.9.
            visibility = if (goods.oldprice.toDoubleValue() > goods.price.toDoubleValue()) View.VISIBLE else View.GONE
            text = goods.oldprice.moneyFormat()
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // After a cart change, the row is redrawn and the shop's cart view is refreshed.
        holder.bindGoodsCart(goods, person, showSpec) {
            notifyItemChanged(position)
            shopActivityObject.refreshShopCart()
        }
        holder.itemView.setOnClickListener { itemClick(goods) }
    }
}
