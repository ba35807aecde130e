/*
 * Shows a two-pane category browser: a vertical list of top-level categories and a three-column
 * grid of the chosen category's children. onCreate reads an optional starting category id from the
 * launching intent. It then makes a category click swap the grid contents and fetches every
 * category from the server off the main thread. When the response arrives, that id picks which
 * children fill the grid, or the first category does when no id was given. Pull-to-refresh and
 * load-more on the swipe layout are switched off.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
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

import kotlinx.android.synthetic.main.activity_allcate_mallindex.*

class AllCateIndexActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun buildIntent(context: Context, cateId: String? = null): Intent {
            val intent = Intent(context, AllCateIndexActivity::class.java)
            if (cateId != null && cateId.isNotEmpty()) {
                intent.putExtra("cateId", cateId)
            }
            return intent
        }
    }

    // Page counter: a category click sets it back to 1 and the load-more listener adds one.
    private var mPage = 1

    // Stays empty until set from the intent extra or, failing that, from the first fetched item.
    // The response handler uses this emptiness to tell the two cases apart.
    private var mDefaultCateId = ""
    // Id of the category whose children are shown, set from the intent, the first fetched item or
    // a click.
    private lateinit var current_cateId: String

    private lateinit var indexCategoryAdapter: IndexCategoryAdapter
    private lateinit var indexProductAdapter: AllCateIndexSubCateAdapter

    private var isLoadMore = false
    private var isLodMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allcate_mallindex)
        tvTitle.text = "全部分类"
        ivBack.setOnClickListener { finish() }
        indexCategoryAdapter = IndexCategoryAdapter()
        // With the extra present, the category list highlights that id and the response handler
        // does not fall back to the first item.
        if (intent.hasExtra("cateId")) {
            val cateId = intent.getStringExtra("cateId") ?: ""
            indexCategoryAdapter.selectCateId = cateId
            mDefaultCateId = cateId
            current_cateId = mDefaultCateId
        }
        // A click fills the grid from the clicked item's children already held in memory, with no
        // new request.
        indexCategoryAdapter.setOnItemClickListener(object : IndexCategoryAdapter.OnItemClickListener {
            override fun onClick(item: MallCateBean.ItemsBean) {
                current_cateId = item.cate_id
                mPage = 1
                loadSubcateList(item)
            }
        })
        rvCategory.adapter = indexCategoryAdapter
        rvCategory.layoutManager = LinearLayoutManager(this)

        indexProductAdapter = AllCateIndexSubCateAdapter()

        rvProducts.adapter = indexProductAdapter
        rvProducts.layoutManager = GridLayoutManager(this, 3)

        requestCategory()
        // Both swipe gestures are turned off here.
        srlMain.setEnableRefresh(false)
        srlMain.setEnableLoadMore(false)
        srlMain.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPage += 1
                isLoadMore = true
            }
        })
    }


    // Posts an empty body; the reply is parsed with GsonConvertForRx on the io scheduler and
    // handled on the main thread, where the adapters can be changed.
    private fun requestCategory() {
        HttpUtils.postWithObserver("mall/cate/all_items", "")
                .map(object : GsonConvertForRx<BaseResponse<MallCateBean>>() {

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BaseResponse<MallCateBean>> {
                    override fun accept(t: BaseResponse<MallCateBean>?) {
                        // An empty item list leaves both panes empty.
                        if (t!!.data.items.isNotEmpty()) {
                            if (TextUtils.isEmpty(mDefaultCateId)) {
                                mDefaultCateId = t.data.items[0].cate_id
                                current_cateId = mDefaultCateId
                            }
                            // When the default id is missing from the list, the first item's
                            // children are shown instead; for example, items "3" and "7" with an
                            // intent id "9" show the children of "3".
                            indexCategoryAdapter.data.addAll(t.data.items)
//                            开始获取分类信息
                            loadSubcateList(t.data.items.firstOrNull { it.cate_id == mDefaultCateId } ?: t.data.items[0])
                        }
                    }
                }, object : Consumer<Throwable> {
                    // A failed request is only logged, so both lists stay empty.
                    override fun accept(t: Throwable?) {
                        val message = t?.message ?: ""
                        Log.e("tag", message)
                    }
                })
    }


    // A null item, or one whose children are null, leaves the grid as it was; otherwise the
    // children replace its contents in full.
    private fun loadSubcateList(item: MallCateBean.ItemsBean?) {
        if (item != null) {
            val children = item!!.children
            if (children != null) {
                indexProductAdapter.data.clearAndAdd(children)
            }
        }
    }
}
