package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

/**
 * The takeaway channel's home page opened from a link; a loading cover stays until the page
 * reports it has loaded.
 */
class WaiMaiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waimai)
    }

    fun initialSuccessful() {
        findViewById<View>(R.id.v_loading).visibility = View.GONE
    }
}
