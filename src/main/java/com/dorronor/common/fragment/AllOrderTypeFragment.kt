/*
 * Hosts three order-list child fragments stacked in one container and lets the user switch between
 * them from a drop-down list opened from the title. On first creation all three are added under
 * tags equal to their display strings, and only the first is left visible. Tapping the title
 * builds the popup lazily, and its items are those same strings. Picking an item sets the title
 * text and calls switchFragment, which finds each fragment by tag, shows the chosen one and hides
 * the rest. The title arrow points up while the popup is open and goes back down when it is
 * dismissed.
 */
package com.dorronor.common.fragment

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.OrderTypeListAdapter
import com.dorronor.common.listener.BaseListener
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.WaimaiOrderWithTitleFragment
import com.dorronor.waimai.utils.ScreenUtils

class AllOrderTypeFragment : Fragment(){

    private lateinit var orderTypeListAdapter: OrderTypeListAdapter
    /**
     * Filled only inside initPopupWindow, so switchFragment cannot run before the popup is built;
     * its entries double as the child fragment tags.
     */
    private lateinit var orderTypes: MutableList<String>

    /**
     * Built on first access, which is the first title click; building it needs the context and the
     * fragment's view, so it must not be touched before the view exists.
     */
    private val popupWindow by lazy {
        initPopupWindow()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_order_type, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Children are added only when there is no saved state, because after recreation the child
        // fragment manager restores them under the same tags.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().apply {
            add(R.id.fl_container, WaimaiOrderWithTitleFragment.newInstance(false), getString(R.string.外卖订单))
            val moreOrderFragment = AllOrderFragment.newInstance(true)
            val runFragment = Run_OrderFragment()
            add(R.id.fl_container, moreOrderFragment, getString(R.string.商城订单))
            add(R.id.fl_container, runFragment, getString(R.string.跑腿订单))
            hide(moreOrderFragment)
            hide(runFragment)
            // commitNow applies the transaction synchronously, so the tagged fragments exist
            // before any later lookup by tag.
            commitNow()
        }

        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            setTitleDrawable(R.drawable.icon_arrow_top)
            // Offsets are in pixels: the popup sits directly below the title, shifted 50 pixels to
            // the left.
            popupWindow.showAsDropDown(it, -50, 0)
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.外卖订单)
        ScreenUtils.setImmersive(context, requireView().findViewById<FrameLayout>(R.id.fl_title))
    }

    private fun initPopupWindow(): PopupWindow {
        val mContext: Context = requireContext()
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.mall_popup_item_layout, null)
        val rv_list: RecyclerView = view.findViewById(R.id.rv_list)
        orderTypeListAdapter = OrderTypeListAdapter(mContext)
        orderTypeListAdapter.setOnItemClickListener(object : BaseListener<String> {
            override fun onItemClick(position: Int, obj: String) {
                requireView().findViewById<TextView>(R.id.tvTitle).text = obj
                switchFragment(obj)
                popupWindow.dismiss()
            }
        })
        // Order here is the order shown in the popup, and each string must equal a tag used in
        // onActivityCreated or switchFragment will not find it.
        orderTypes = arrayListOf(getString(R.string.外卖订单), getString(R.string.商城订单), getString(R.string.跑腿订单))

        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = orderTypeListAdapter
        orderTypeListAdapter.addData(orderTypes)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.isTouchable = true
        // Outside touches dismiss the popup, which fires the dismiss listener below and restores
        // the down arrow.
        popup.isOutsideTouchable = true
        popup.isFocusable = true
        popup.setBackgroundDrawable(ColorDrawable(0x00000000)) //要为popWindow设置一个背景才有效
        popup.setOnDismissListener { setTitleDrawable(R.drawable.icon_arrow_down) }
        return popup
    }

    private fun setTitleDrawable(@DrawableRes res: Int) {
        val context = requireContext()
        // The arrow is sized to 12 by 6 dp, and the rect is required because setCompoundDrawables
        // draws a drawable only with the bounds set on it.
        val width = dp2px(12, context).toInt()
        val height = dp2px(6, context).toInt()
        val rect = Rect(0, 0, width, height)
        val downArrow = context.getDrawable(res)
        downArrow?.bounds = rect
        requireView().findViewById<TextView>(R.id.tvTitle)
            .setCompoundDrawables(null, null, downArrow, null)
    }

    /**
     * Shows the fragment whose tag equals typeString and hides every other tag in one transaction.
     * For example, picking the second entry shows its fragment and hides the first and third. A
     * string that matches no entry hides all three, and a tag with no fragment is skipped.
     */
    private fun switchFragment(typeString: String) {
        childFragmentManager.beginTransaction().apply {
            orderTypes.forEach { type ->
                if (typeString == type) {
                    val wanted = childFragmentManager.findFragmentByTag(type)
                    if (null != wanted) show(wanted)
                } else {
                    val notWanted = childFragmentManager.findFragmentByTag(type)
                    if (null != notWanted) hide(notWanted)
                }
            }
            commitNow()
        }
    }

}
