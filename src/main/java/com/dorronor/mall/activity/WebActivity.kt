/*
 * Hosts a single NewWebFragment that loads a URL passed through the intent. Callers build the
 * intent with one of the two companion factories. onCreate styles the window, locks portrait
 * orientation, inserts the fragment and then applies AndroidBug5497Workaround to the activity.
 */
package com.dorronor.mall.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dorronor.common.utils.AndroidBug5497Workaround
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.NewWebFragment

class WebActivity : AppCompatActivity() {

    companion object {
        private const val INTENT_PARAM_URL = "url"

        @JvmStatic
        fun buildIntent(context: Context, url: String): Intent? {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(INTENT_PARAM_URL, url)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        fun buildIntentWithoutFlag(context: Context, url: String): Intent? {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(INTENT_PARAM_URL, url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val url = intent.getStringExtra(INTENT_PARAM_URL)
        // A missing url extra becomes an empty string, so newInstance always receives a non-null
        // value.
        val fragment: Fragment = NewWebFragment.newInstance(url ?: "")
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fm_container, fragment)
        // commitNow attaches the fragment synchronously, so it is in place before the workaround
        // below runs.
        transaction.commitNow()
        AndroidBug5497Workaround.assistActivity(this)
    }
}
