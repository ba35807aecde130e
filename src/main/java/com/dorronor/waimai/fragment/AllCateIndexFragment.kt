/*
 * Shows a category browser: a vertical list of categories and a three-column grid holding the
 * children of the selected category. Once the view exists, initView sets up the header and offsets
 * the root below the status bar. It then creates both adapters and fetches every category over
 * HTTP. The response fills the category list and puts the first category's children into the grid.
 * Tapping a category records its id, resets the page counter and replaces the grid contents with
 * that category's children.
 */
package com.dorronor.waimai.fragment

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.AllCateIndexSubCateAdapter
import com.dorronor.mall.adapter.IndexCategoryAdapter
import com.dorronor.mall.model.MallCateBean
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.GsonConvertForRx
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_allcate_mallindex.view.*

class AllCateIndexFragment : Fragment() {
    // Assigned in onCreateView and returned as the fragment's view, so it is set before any other
    // member runs.
    lateinit var mView: View
    private lateinit var indexCategoryAdapter: IndexCategoryAdapter
    private lateinit var indexProductAdapter: AllCateIndexSubCateAdapter
    // Set by the first non-empty category response or by a tap; reading it before either happens
    // throws UninitializedPropertyAccessException.
    private lateinit var current_cateId: String
    private var isLoadMore = false;
    private var isLodMore = false;


    // Stays empty until the first successful response sets it, and the isEmpty check keeps later
    // responses from overwriting it.
    private var mDefaultCateId: String = ""

    // Page counter starting at 1; a category tap resets it and the load-more listener increments
    // it.
    private var mPage = 1


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.activity_allcate_mallindex, container, false)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight: Int = 0
        val resources: Resources = context.resources
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = resources.getDimensionPixelSize(resourceId)
        return statusBarHeight
    }

    private fun initView() {
        requireView().tvTitle.text = "全部分类"
        requireView().ivBack.visibility = View.GONE
        // The cast requires cl_root to sit inside a FrameLayout, otherwise it throws
        // ClassCastException.
        var params = requireView().cl_root.layoutParams as FrameLayout.LayoutParams

        // The cast requires the hosting context to be an Activity.
        val status = getStatusBarHeight(this.requireContext() as Activity)
        Log.d("jyw", "状态栏高度 == " + status)
        // Only the top margin is set, to the status bar height (for example 72 px gives margins 0,
        // 72, 0, 0), so the content starts below the status bar.
        params.setMargins(0, status, 0, 0)
        // The params are assigned back so the view picks up the changed margin.
        requireView().cl_root.layoutParams = params


        indexCategoryAdapter = IndexCategoryAdapter()
        indexCategoryAdapter.setOnItemClickListener(object : IndexCategoryAdapter.OnItemClickListener {
            override fun onClick(item: MallCateBean.ItemsBean) {
                current_cateId = item.cate_id
                // A new category starts again from page 1.
                mPage = 1
                loadSubcateList(item)
            }
        })
        requireView().rvCategory.adapter = indexCategoryAdapter
        requireView().rvCategory.layoutManager = LinearLayoutManager(activity)

        indexProductAdapter = AllCateIndexSubCateAdapter()
        requireView().rvProducts.adapter = indexProductAdapter
        // Three spans per row, so seven children fill three rows (3, 3, 1).
        requireView().rvProducts.layoutManager = GridLayoutManager(activity, 3)

        // Runs after both adapters exist, because the response callback writes to both of them.
        requestCategory()

        // Refresh and load-more are both switched off, so the listener below only fires if
        // load-more is enabled again.
        requireView().srlMain.setEnableRefresh(false)
        requireView().srlMain.setEnableLoadMore(false)
        requireView().srlMain.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage++
                isLoadMore = true
            }
        })
    }

    private fun requestCategory() {
        // The request and Gson parsing run on the io scheduler, and the result is delivered on the
        // main thread, where the adapters can be modified.
        HttpUtils.postWithObserver("mall/cate/all_items", "")
            .map(object : GsonConvertForRx<BaseResponse<MallCateBean>>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<MallCateBean>> {
                override fun accept(data: BaseResponse<MallCateBean>) {
                    // With an empty item list nothing changes, and the grid stays empty.
                    if (data.data.items.isNotEmpty()) {
                        if (TextUtils.isEmpty(mDefaultCateId)) {
                            mDefaultCateId = data.data.items[0].cate_id
                            current_cateId = mDefaultCateId
                        }

                        indexCategoryAdapter.data.addAll(data.data.items)
                        // Shows the first category's children, even when mDefaultCateId was
                        // already set earlier.
                        loadSubcateList(data.data.items[0])
                    }
                }

            }, object : Consumer<Throwable> {
                // Failures are only logged, so both lists keep their current contents.
                override fun accept(e: Throwable?) {
                    Log.e("tag", e?.message ?: "")
                }

            })

    }

    private fun loadSubcateList(item: MallCateBean.ItemsBean?) {
        // A null item or null children leaves the grid as it is; otherwise its contents are
        // replaced, not appended.
        item?.children?.let { indexProductAdapter.data.clearAndAdd(it) }
    }
}
