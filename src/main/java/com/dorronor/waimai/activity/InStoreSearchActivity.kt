/*
 * Gets the shop's goods and the ordering person as extras, and on each text change filters the
 * goods by name into ShopRecommendAdapter. Cart taps in the list reach the shop screen through
 * EventBus, and this screen redraws its rows when REFRESH_GOODS is posted. It stays registered
 * from creation to destruction.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.listener.ItemEvent
import com.dorronor.common.listener.ItemEventListener
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.ShopRecommendAdapter
import com.dorronor.waimai.model.Goods
import com.dorronor.waimai.model.MessageEvent
import com.dorronor.waimai.model.OrderingPersonBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Finds a shop's goods by name as the user types, with their cart controls.
 */
class InStoreSearchActivity : AppCompatActivity() {
    companion object {
        const val REFRESH_GOODS = "refresh_goods"

        fun buildIntent(context: Context, goods: ArrayList<Goods>, person: OrderingPersonBean): Intent =
            Intent(context, InStoreSearchActivity::class.java).putExtra("goods", goods).putExtra("person", person)
    }

    private lateinit var adapter: ShopRecommendAdapter

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_store_search)
        // A missing or wrong-typed extra falls back to an empty list, or to a new
        // OrderingPersonBean for the person.
        val goods = intent.getSerializableExtra("goods") as? ArrayList<Goods> ?: arrayListOf()
        val person = intent.getSerializableExtra("person") as? OrderingPersonBean ?: OrderingPersonBean()
        adapter = ShopRecommendAdapter(this, person)
        adapter.setOnItemEventListener(object : ItemEventListener<Goods> {
            override fun onItemEvent(position: Int, itemData: Goods, event: ItemEvent) {
                // Event 18 opens GuigeDialogActivity for the goods; every other event only asks
                // ShopActivity to refresh through REFRESH_COMMODITY.
                if (event.event == 18) startActivity(GuigeDialogActivity.buildIntent(this@InStoreSearchActivity, itemData, person))
                else EventBus.getDefault().post(MessageEvent(ShopActivity.REFRESH_COMMODITY))
            }
        })
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_search).doAfterTextChanged { text ->
            adapter.clearData()
            // Blank text leaves the list empty. Otherwise this is a case-sensitive substring match
            // on the trimmed text, and goods without a name never match; e.g. " rice" keeps "fried
            // rice" but not "Rice".
            if (!text.isNullOrBlank()) adapter.addData(goods.filter { it.name?.contains(text.trim()) == true })
        }
        // Registered only after the adapter is set, so the handler below always finds it.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Other messages are ignored.
        if (event.message == REFRESH_GOODS) adapter.notifyDataSetChanged()
    }
}
