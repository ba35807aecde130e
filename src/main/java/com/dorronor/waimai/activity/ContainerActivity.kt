/*
 * Shows one of three fragments in a single container, chosen by a page-type string passed through
 * buildIntent.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.common.fragment.CommonOrderListFragment
import com.dorronor.common.utils.Auth
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.WaiMai_ShopCarFragment
import com.dorronor.waimai.mine.fragment.NewMineFragment
import kotlin.jvm.JvmStatic

class ContainerActivity : AppCompatActivity() {
    companion object {
        private const val INTENT_PARAM_PAGE_TYPE = "pageType"

        @JvmStatic
        fun buildIntent(context: Context, pageType: String): Intent {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra(INTENT_PARAM_PAGE_TYPE, pageType)
            // Only the order page requires login. When the user is not logged in, the caller
            // receives the login intent and the prepared container intent is dropped.
            if ("order" == pageType && !Auth.hasLogin()) {
                return Utils.getLoginIntent(context)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because window features cannot be requested after
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_container)
        // With no page-type extra, nothing is added and the container stays empty.
        intent.getStringExtra(INTENT_PARAM_PAGE_TYPE)?.let { pageType ->
            supportFragmentManager.beginTransaction().let { transaction ->
                val fragment: Fragment? = when (pageType) {
                    "ucenter" -> NewMineFragment()
                    "order" -> CommonOrderListFragment()
                    "other" -> WaiMai_ShopCarFragment()
                    else -> null
                }
                fragment?.let {
                    transaction.replace(R.id.fmContainer, it)
                }
                // commitNow applies the replace synchronously inside onCreate. An unknown page
                // type still commits, but the transaction is empty.
                transaction.commitNow()
            }
        }
    }
}
