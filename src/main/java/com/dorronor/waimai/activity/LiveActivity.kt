/*
 * Hosts LivePageFragment in the plain container layout.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.LivePageFragment

/**
 * The live-stream page opened from a link: LivePageFragment with its back button.
 */
class LiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // On re-creation the fragment manager restores the earlier fragment, so adding one only on
        // a first start avoids a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.fmContainer, LivePageFragment()).commit()
    }
}
