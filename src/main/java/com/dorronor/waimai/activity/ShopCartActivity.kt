/*
 * Hosts the takeaway cart fragment as a full screen.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.WaiMai_ShopCarFragment

/**
 * The takeaway cart of every shop, as the cart tab shows it: each line with its count to change,
 * and the total; a line opens its shop.
 */
class ShopCartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fmContainer, WaiMai_ShopCarFragment()).commit()
        }
    }
}
