/*
 * Shows the qianggou screen: an AllOrderFragment made with false is placed in the fmContent
 * container under the mall_我的抢购 title. The back button closes the screen.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.mall.fragment.AllOrderFragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_my_qianggou.*

class MyQianggouActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qianggou)
        tvTitle.setText(R.string.mall_我的抢购)
        val fragment = AllOrderFragment.newInstance(false)
        // replace swaps out whatever fragment is already in fmContent and adds this one.
        supportFragmentManager.beginTransaction().replace(R.id.fmContent, fragment).commit()
        ivBack.setOnClickListener { finish() }
    }
}
