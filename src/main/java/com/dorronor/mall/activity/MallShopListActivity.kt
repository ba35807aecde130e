/*
 * Shows a shop list under a fixed title. MallShopCategory is given the "cateId" extra, the
 * category container and the list and refresh views, and drives them.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.mall.utils.MallShopCategory
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_shop_list.*

class MallShopListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_list)
        tvTitle.text = "商家列表"
        // The same llShopCategory view is passed as both of the first two view arguments.
        MallShopCategory(this, llShopCategory, llShopCategory, 0, intent.getStringExtra("cateId"), null).apply {
            setRecyclerView(findViewById(R.id.rvShopList))
            setRefreshLayout(findViewById(R.id.srlMain))
        }
        ivBack.setOnClickListener { finish() }
    }
}
