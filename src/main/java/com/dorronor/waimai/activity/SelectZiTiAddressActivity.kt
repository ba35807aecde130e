/*
 * Shows a list of addresses for one shop, fetched from the server, and marks the chosen one on an
 * AMap map. The caller passes shopId and, optionally, the current addrId through buildIntent.
 * onCreate sets up the map and the list, then requestData fills the adapter, preselects the row
 * whose addr_id matches addrId and moves the marker to it. Tapping a row moves the marker, and the
 * confirm button returns the adapter's selected addr_id, which the caller reads back with
 * getResult. The activity's lifecycle callbacks are passed on to the map view.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.dorronor.common.listener.BaseListener
import com.dorronor.common.model.AddressBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.toDoubleValue
import com.dorronor.mall.model.BaseItems
import com.dorronor.waimai.R
import com.dorronor.waimai.adapter.ZiTiAddressListAdapter
import org.json.JSONObject

class SelectZiTiAddressActivity : AppCompatActivity() {
    private lateinit var aMap: AMap

    companion object {
        fun buildIntent(context: Context, shopId: String, addrId: String?): Intent {
            val intent = Intent(context, SelectZiTiAddressActivity::class.java).putExtra("shopId", shopId)
            // When addrId is null, no extra is added, so requestData preselects nothing and marks
            // the first item.
            if (addrId != null) {
                intent.putExtra("addrId", addrId)
            }
            return intent
        }

        @JvmStatic
        fun getResult(data: Intent?): String? {
            return data?.getStringExtra("addrId")
        }
    }

    private var shopId: String? = null
    private var addrId: String? = null;
    private lateinit var adapter: ZiTiAddressListAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN

        )
        setContentView(R.layout.activity_select_ziti_address_layout)
        // The map view must get onCreate before its map is read on the next line.
        findViewById<TextureMapView>(R.id.mvMap).onCreate(savedInstanceState)
        aMap = findViewById<TextureMapView>(R.id.mvMap).map
        shopId = intent.getStringExtra("shopId")
        addrId = intent.getStringExtra("addrId")
        // The order matters: initMap needs aMap, and initView creates the adapter before
        // requestData's callback uses it.
        initMap()
        initView()
        requestData()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this);
        adapter = ZiTiAddressListAdapter(this)
        adapter.setOnItemClickListener(object : BaseListener<AddressBean> {
            override fun onItemClick(position: Int, bean: AddressBean?) {
                // Only moves the marker and the camera; the confirm button reads the selection
                // from the adapter, not from this marker.
                addMarker(bean!!)
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { view ->
            finish()
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener { view ->
            val address = adapter.getSelectAddress()
            // With no selected address, the click does nothing and the screen stays open.
            if (address != null) {
                val intent = Intent().putExtra("addrId", address.addr_id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun requestData() {
        HttpUtils.postUrlWithBaseResponse(this, "client/waimai/order/ziti_addr",
                JSONObject().put("shop_id", shopId).toString(),
                true, object : OnRequestSuccess<BaseResponse<BaseItems<AddressBean>>>() {
            override fun onSuccess(url: String?, data: BaseResponse<BaseItems<AddressBean>>?) {
                super.onSuccess(url, data)
                // When the response, its data or its items are null, the list is left as it was.
                val items = data?.data?.items
                if (items != null) {
                    adapter.clearData()
                    adapter.addData(items)

                    // For example, if addrId matches the third item, selectIndex becomes 2. If no
                    // item matches, it stays 0. If ids repeat, the last match wins.
                    var selectIndex = 0
                    if (addrId != null) {
                        items.forEachIndexed { index, addressBean ->
                            if (addressBean.addr_id == addrId) {
                                selectIndex = index
                            }
                        }
                        // The adapter's selectIndex is set only when an addrId was passed in.
                        adapter.selectIndex = selectIndex
                    }
                    adapter.notifyDataSetChanged()

                    // This guard keeps items[0] from being read on an empty list.
                    if (items.isNotEmpty()) {
                        addMarker(items[selectIndex])
                    }
                }

                // The confirm button group is hidden whenever the response has no items, including
                // when the response is null.
                findViewById<Group>(R.id.groupBtn).visibility = if (data?.data?.items.isNullOrEmpty()) View.GONE else View.VISIBLE

            }
        })
    }

    private var marker: Marker? = null
    private fun addMarker(addressBean: AddressBean) {
        // Removing the previous marker keeps at most one marker on the map.
        marker?.remove()
        val markerOption = MarkerOptions()
        markerOption.title(addressBean.contact)
        markerOption.draggable(false)
        // A null lat or lng, or a null conversion result, throws a NullPointerException here.
        val latLng = LatLng(addressBean.lat!!.toDoubleValue()!!, addressBean.lng!!.toDoubleValue()!!)
        markerOption.position(latLng)
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_point))
        marker = aMap.addMarker(markerOption)
        // This gives a zoom of 18, a tilt of 30 degrees and a bearing of 0, and the camera
        // animates there over 1500 ms.
        val cp = CameraPosition(latLng, 18f, 30f, 0f)
        val update = CameraUpdateFactory.newCameraPosition(cp)
        aMap.animateCamera(update, 1500, null)
    }

    private fun initMap() {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(6)
        // Location updates arrive every 5000 ms.
        myLocationStyle.interval(5 * 1000)
        myLocationStyle.showMyLocation(true)
        // The transparent stroke and fill hide the accuracy circle, so only the custom icon shows.
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_showpoint))
        aMap.myLocationStyle = myLocationStyle
        aMap.isMyLocationEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each of these overrides passes the matching lifecycle event to the map view.
        findViewById<TextureMapView>(R.id.mvMap).onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<TextureMapView>(R.id.mvMap).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextureMapView>(R.id.mvMap).onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.mvMap).onSaveInstanceState(outState)
    }

}
