/*
 * Shows the mall's category list beside a two-column product grid. onCreate builds both lists,
 * optionally preselecting a category passed as the "cateId" extra, and then requestCategory loads
 * the categories. Once they arrive, products for the default category are requested. Tapping a
 * category requests products for that category's id. Both requests post through HttpUtils, parse
 * the JSON with Gson off the main thread and update the adapters on the main thread, and they only
 * log errors.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.adapter.IndexCategoryAdapter
import com.dorronor.mall.adapter.IndexProductAdapter
import com.dorronor.mall.model.IndexProductBean
import com.dorronor.mall.model.MallCateBean
import com.dorronor.waimai.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class IndexActivity : AppCompatActivity() {

    private lateinit var indexCategoryAdapter: IndexCategoryAdapter
    private lateinit var indexProductAdapter: IndexProductAdapter

    private var isLodMore = false
    /**
     * Category used when requestProductList is called without an argument: the intent's cateId if
     * one was given, otherwise the first loaded category's id; it stays empty until one of these
     * is known.
     */
    private var mDefaultCateId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mall_index)

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "全部分类"

        val ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            finish()
        }

        indexCategoryAdapter = IndexCategoryAdapter()
        if (intent.hasExtra("cateId")) {
            val cateId = intent.getStringExtra("cateId")
            indexCategoryAdapter.selectCateId = cateId
            // A null extra becomes an empty string, which requestCategory treats as no
            // preselection.
            mDefaultCateId = cateId ?: ""
        }
        indexCategoryAdapter.setOnItemClickListener(object : IndexCategoryAdapter.OnItemClickListener {
            override fun onClick(item: MallCateBean.ItemsBean) {
                requestProductList(item.cate_id)
            }
        })
        findViewById<RecyclerView>(R.id.rvCategory).adapter = indexCategoryAdapter
        findViewById<RecyclerView>(R.id.rvCategory).layoutManager = LinearLayoutManager(this)


        indexProductAdapter = IndexProductAdapter()
        findViewById<RecyclerView>(R.id.rvProducts).adapter = indexProductAdapter
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager = GridLayoutManager(this, 2)

        requestCategory()
    }



    private fun requestCategory() {
        HttpUtils.postWithObserver("mall/cate/items", "")
                .map(object : Function<String, BaseResponse<MallCateBean>> {
                    override fun apply(json: String): BaseResponse<MallCateBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<MallCateBean>>() {}.type)
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // An empty category list adds nothing and requests no products, so both lists
                    // stay empty.
                    if (it.data.items.isNotEmpty()) {
                        // A cateId from the intent wins over the first category: with the extra
                        // "12" and categories starting at "3", products for "12" are requested.
                        if (TextUtils.isEmpty(mDefaultCateId)) {
                            mDefaultCateId = it.data.items.get(0).cate_id
                        }
                        indexCategoryAdapter.data.addAll(it.data.items)
                        requestProductList()
                    }

                }, Consumer {
                    Log.e("tag", it.message ?: "")
                })

    }

    /**
     * The default is read at call time, so the call from requestCategory uses the value it has
     * just settled.
     */
    private fun requestProductList(cateId: String = mDefaultCateId) {
        val jsonObject = JSONObject()
        jsonObject.put("cate_id", cateId)
        HttpUtils.postWithObserver("mall/product/items", jsonObject.toString())
                .map(object : Function<String, BaseResponse<IndexProductBean>> {
                    override fun apply(json: String): BaseResponse<IndexProductBean> {
                        return Gson().fromJson(json, object : TypeToken<BaseResponse<IndexProductBean>>() {}.type)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    indexProductAdapter.data.clearAndAdd(it.data.items)
                }, Consumer {
                    Log.e("tag", it.message ?: "")
                })
    }

    companion object {

        @JvmStatic
        fun buildIntent(context: Context, cateId: String? = null): Intent {
            return Intent(context, IndexActivity::class.java).apply {
                cateId?.run {
                    takeIf { isNotEmpty() }?.let {
                        putExtra("cateId", cateId)

                    }
                }
            }
        }
    }
}
