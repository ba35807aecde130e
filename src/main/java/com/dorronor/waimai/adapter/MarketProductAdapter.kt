package com.dorronor.waimai.adapter

import com.dorronor.common.utils.Utils
import com.dorronor.waimai.model.CateNodeInfo
import com.dorronor.waimai.model.Goods

/**
 * Returns the unsorted copyData itself when the sort type has no comparator, otherwise a new
 * sorted list; copyData is never reordered.
 */
fun CateNodeInfo.sortData():ArrayList<Goods>{
    val comparator = getComparator(currentSortType) ?: return copyData
    val list = ArrayList<Goods>(copyData)
    list.sortWith( comparator = object :Comparator<Goods>{
        override  fun compare(o1: Goods, o2: Goods): Int {
            return comparator(o1,o2)
        }
    })
    return list
}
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
             // Subtraction of parsed sales counts, negated so larger sales come first; very large
             // counts could overflow Int.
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
    // Any sort type other than 1, 2, 4 or 5 means keep the original order.
    return  null
}
