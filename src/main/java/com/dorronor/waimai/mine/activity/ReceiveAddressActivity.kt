/*
 * The list is fetched again on every resume, so an address created through the add button shows up
 * when the user comes back. Each row shows contact and mobile over address and house. A tap sends
 * a result only when the launching intent set is_mine to false: the activity then finishes with
 * RESULT_OK and the row's addr_id in the extras.
 */
package com.dorronor.waimai.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorronor.common.adapter.BaseRvAdapter
import com.dorronor.common.adapter.BaseViewHolder
import com.dorronor.common.model.AddressBean
import com.dorronor.common.model.BaseItems
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.AddAddressActivity

/**
 * The user's delivery addresses (client/member/addr/index), with a way to add one; opened to
 * pick one (is_mine false), a tap answers its addr_id.
 */
class ReceiveAddressActivity : AppCompatActivity() {

    /**
     * Built on first use, which is onCreate, where it is handed to the RecyclerView. The anonymous
     * subclass only binds rows; the rows themselves come from onResume.
     */
    private val adapter by lazy {
        object : BaseRvAdapter<AddressBean>(this) {
            override fun getLayoutResourceId(viewType: Int) = R.layout.item_receive_address

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val item = data[position]
                // A null contact or mobile prints as the text null, since Kotlin string templates
                // render null that way.
                holder.getView<TextView>(R.id.tv_contact).text = "${item.contact}  ${item.mobile}"
                holder.getView<TextView>(R.id.tv_address).text = "${item.addr} ${item.house}"
                holder.itemView.setOnClickListener {
                    // The extra is read at tap time, and a missing is_mine counts as true. So a
                    // caller that does not set it to false gets no result, and the tap does
                    // nothing.
                    if (!intent.getBooleanExtra("is_mine", true)) {
                        setResult(RESULT_OK, Intent().putExtra("addr_id", item.addr_id))
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_address)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.收货地址)
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java).putExtra("type", AddAddressActivity.ADD))
        }
        findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        HttpUtils.postUrlWithBaseResponse(this, "client/member/addr/index", "", true,
            object : OnRequestSuccess<BaseResponse<BaseItems<AddressBean>>>() {
                override fun onSuccess(url: String?, data: BaseResponse<BaseItems<AddressBean>>?) {
                    // Clearing before adding makes each resume replace the rows instead of
                    // appending a second copy.
                    adapter.clearData()
                    adapter.addData(data?.data?.items)
                }
            })
    }
}
