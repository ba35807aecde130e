/*
 * onCreate either searches right away or starts a one-shot AMap fix, whose callback updates the
 * position and city and then searches. Every search is asynchronous and lands in onPoiSearched,
 * which replaces places and the list titles together, so a row's index is its PoiItem's index.
 * Picking a row returns that place as the result and finishes.
 */
package com.dorronor.waimai.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dorronor.common.utils.Api
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_receiving_address.*

/**
 * Picks the address to deliver to: places near the current fix, or found by keyword. Returns
 * the chosen place's "address", "cityCode", "lng" and "lat". With "location_by_self" the user
 * locates by hand, so no fix is taken and the last known point is used.
 */
class ReceivingAddressActivity : AppCompatActivity(), PoiSearch.OnPoiSearchListener {

    // Starts from the default point, which is kept when no fix arrives.
    private var lng = Api.LON
    private var lat = Api.LAT
    private var cityCode = ""
    // True only after a successful fix. Only then is the nearby search bounded to the fixed point.
    private var located = false
    private val places = ArrayList<PoiItem>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiving_address)
        tv_address_back.setOnClickListener { finish() }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        lv_address.adapter = adapter
        lv_address.setOnItemClickListener { _, _, position, _ ->
            val place = places[position]
            setResult(Activity.RESULT_OK, Intent()
                .putExtra("address", place.title)
                .putExtra("cityCode", place.cityCode)
                .putExtra("lng", place.latLonPoint.longitude)
                .putExtra("lat", place.latLonPoint.latitude))
            finish()
        }
        tv_address_search.setOnClickListener {
            search(et_address_keyword.text.toString().trim())
        }
        if (intent.getBooleanExtra("location_by_self", false)) {
            search("")
        } else {
            AMapLocationClient(applicationContext).apply {
                // One fix is enough; the client is asked for a single location.
                setLocationOption(AMapLocationClientOption().apply { isOnceLocation = true })
                setLocationListener { location: AMapLocation ->
                    if (location.errorCode == 0) {
                        lng = location.longitude
                        lat = location.latitude
                        cityCode = location.cityCode
                        located = true
                    }
                    search("")
                }
                startLocation()
            }
        }
    }

    /** Nearby homes, offices and schools for an empty keyword; any place matching it otherwise. */
    private fun search(keyword: String) {
        // The third argument is the city to search in, which stays empty until a fix sets it.
        val poiSearch = PoiSearch(this, PoiSearch.Query(keyword, if (keyword.isEmpty()) "学校|商务住宅|门牌信息" else "", cityCode))
        if (located && keyword.isEmpty()) {
            // The radius is 3000 metres around the fix. A keyword search is never bounded, so it
            // can find places farther away.
            poiSearch.bound = PoiSearch.SearchBound(LatLonPoint(lat, lng), 3000)
        }
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // A failed search, or one with no result, keeps the previous list.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null) return
        places.clear()
        // places and the adapter are refilled together, so row i of the list is places[i].
        places.addAll(result.pois)
        adapter.clear()
        adapter.addAll(places.map { it.title })
    }

    override fun onPoiItemSearched(poiItem: PoiItem, code: Int) {
    }
}
