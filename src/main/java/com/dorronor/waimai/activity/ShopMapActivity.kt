/*
 * Shows a shop on an AMap map. Coordinates and name come from the intent built by
 * getShopLocationIntent. A marker is placed at the point and the camera animates there. The map
 * view is told of every lifecycle step: onCreate, onResume, onPause and onDestroy.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.dorronor.waimai.R

/**
 * Where a shop is: a map centred on it with a marker, under its name.
 */
class ShopMapActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun getShopLocationIntent(context: Context, lat: Double, lng: Double, name: String?): Intent =
            Intent(context, ShopMapActivity::class.java).putExtra("lat", lat).putExtra("lng", lng).putExtra("name", name)
    }

    /**
     * Lazy, so the view is looked up only after setContentView has run.
     */
    private val map by lazy { findViewById<TextureMapView>(R.id.mvMap) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_map)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        val name = intent.getStringExtra("name")
        // An empty or missing name shows the default shop location title.
        findViewById<TextView>(R.id.title_tv).text = if (name.isNullOrEmpty()) getString(R.string.商家位置) else name
        // The map view needs its own onCreate before its map is used below.
        map.onCreate(savedInstanceState)
        // Missing coordinates default to 0.0, 0.0.
        val position = LatLng(intent.getDoubleExtra("lat", 0.0), intent.getDoubleExtra("lng", 0.0))
        map.map.addMarker(MarkerOptions().position(position).title(name).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_point)))
        // Zoom 16 with no tilt or bearing, animated over 500 ms.
        map.map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(position, 16f, 0f, 0f)), 500, null)
    }

    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
    }
}
