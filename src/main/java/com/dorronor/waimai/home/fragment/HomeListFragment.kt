/*
 * Shows one paged list whose item model and layout depend on a type string passed in the
 * arguments. onCreateView reads the arguments. onViewCreated maps the type to a Gson response
 * Type, sets up the list and asks the view model for page 1, and load-more then asks for later
 * pages. The fragment observes the view model's listData and failedPage to fill the adapter and
 * settle the footer, and page is shared between the request and its rollback.
 */
package com.dorronor.waimai.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.dorronor.common.model.BaseItems
import com.dorronor.common.model.LifeInfoBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.waimai.R
import com.dorronor.waimai.home.adapter.HomeListAdapter
import com.dorronor.waimai.home.viewmodel.HomeListViewModel
import com.dorronor.waimai.model.HomeProductBean
import com.dorronor.waimai.model.HpListStoreBean
import com.dorronor.waimai.model.HpNewsInfoBean
import com.dorronor.waimai.model.ShopItems
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.fragment_home_list_layout.*
import java.lang.reflect.Type

class HomeListFragment : Fragment() {

    companion object {
        private val TAG = HomeListFragment::class.java.canonicalName

        /**
         * These bundle keys must match the ones read back in onCreateView; a null string is stored
         * and later read as empty.
         */
        fun newInstance(
            type: String,
            productType: String?,
            defaultX: String?,
            isShowButton: String?
        ): HomeListFragment {
            val newFragment = HomeListFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("product_type", productType)
            bundle.putString("default_x", defaultX)
            bundle.putString("is_show_button", isShowButton)
            newFragment.arguments = bundle
            return newFragment
        }
    }

    private val listViewModel by viewModels<HomeListViewModel>()
    /**
     * Page number of the latest request; it rises before each load-more and falls back when that
     * page fails.
     */
    private var page = 1
    private var type = ""
    private var productType = ""
    private var defaultX = ""
    private var isShowButton = ""
    /**
     * Must be set in onViewCreated before initView, because the load-more listener reuses it for
     * every request.
     */
    private lateinit var clazzType: Type

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        type = arguments?.getString("type") ?: ""
        productType = arguments?.getString("product_type") ?: ""
        defaultX = arguments?.getString("default_x") ?: ""
        isShowButton = arguments?.getString("is_show_button") ?: ""
        return inflater.inflate(R.layout.fragment_home_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Types in one branch share an item model, so community, second, job, life and house all
        // parse as LifeInfoBean lists.
        clazzType = when (type) {
            "waimai" -> {
                object : TypeToken<BaseResponse<BaseItems<ShopItems>>>() {
                }.type
            }
            "product" -> {
                object : TypeToken<BaseResponse<BaseItems<HomeProductBean>>>() {
                }.type
            }
            "news" -> {
                object : TypeToken<BaseResponse<BaseItems<HpNewsInfoBean>>>() {
                }.type
            }
            "store" -> {
                object : TypeToken<BaseResponse<BaseItems<HpListStoreBean>>>() {
                }.type
            }
            "community", "second", "job", "life", "house"
            -> {
                object : TypeToken<BaseResponse<BaseItems<LifeInfoBean>>>() {
                }.type
            }
            else -> {
                // An unknown type still requests data, but passes a plain Any class instead of a
                // paged response type.
                Any::class.java
            }
        }

        initView()
        initObserver()
        listViewModel.requestData(page, type, clazzType, productType)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting to page 1 makes a recreated view request the first page again instead of
        // continuing from the old count.
        page = 1
    }

    private fun initObserver() {
        listViewModel.listData.observe(viewLifecycleOwner, Observer { data ->
            val adapter = rvList.adapter as? HomeListAdapter
            adapter?.let{
                // Page 1 replaces the list, and any later page is appended to what is shown.
                if (data.page == 1) {
                    it.clearData()
                }
                it.addData(data.data)
                // An empty or null page turns load-more off; only initView turns it back on, when
                // it runs for a new view.
                if (data.data.isNullOrEmpty()) {
                    srlRefresh.setEnableLoadMore(false)
                }
                it.notifyDataSetChanged()
            }
            // The footer is released even when no adapter is attached.
            srlRefresh.finishLoadMore()
        })
        listViewModel.failedPage.observe(viewLifecycleOwner, Observer { failed ->
            // A failed load-more asks for the same page next time.
            if (failed == page && page > 1) page--
            srlRefresh.finishLoadMore(false)
        })
    }

    private fun initView() {
        srlRefresh.setRefreshFooter(ClassicsFooter(context))

        srlRefresh.setEnableRefresh(false)
        srlRefresh.setEnableLoadMore(true)
        srlRefresh.setOnLoadMoreListener {
            // The page goes up first, so if page 3 fails, the failedPage observer sees the current
            // page and rolls it back to 2.
            page++
            listViewModel.requestData(page, type, clazzType, productType)
        }

        // Two columns are used only for second, or for product when defaultX is two; product with
        // any other defaultX stays a single column.
        rvList.layoutManager = if (type != "second" && (type != "product" || defaultX != "two")) {
            LinearLayoutManager(context)
        } else {
            GridLayoutManager(context, 2)
        }
        rvList.adapter = HomeListAdapter(context!!, type, defaultX, isShowButton)
    }
}
