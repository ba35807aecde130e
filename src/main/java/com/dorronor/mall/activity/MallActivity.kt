/*
 * Hosts a MallFragment and hands it the "pageId" extra from the launching intent as its "pageId"
 * argument.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.mall.fragment.MallFragment
import com.dorronor.waimai.R

class MallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mall)

        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on first creation avoids a duplicate.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(R.id.flContainer, MallFragment().apply {
                    arguments = Bundle().apply {
                        putString("pageId", getMicroPageId())
                    }
                }).commit()
    }

    private fun getMicroPageId(): String? {
        return intent?.getStringExtra("pageId")
    }
}
