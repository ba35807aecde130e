/*
 * Work is split in two: onCreate commits the web page at once, and onPostCreate then fills the
 * title and the optional right icon from intent extras.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.JHRoute
import com.dorronor.common.utils.loadImage
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.NewWebFragment

/**
 * A web page of the app, its address in the [URL] extra, shown by the app's web page
 * (NewWebFragment); a "title" extra titles it, a "right_icon" one links to "right_action_url".
 */
class WebViewActivity : AppCompatActivity() {
    companion object {
        const val URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // commitNow attaches the fragment before onCreate returns, and a missing url is passed as
        // an empty string. The call runs on every onCreate, so after a restore the restored
        // fragment is replaced by a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fmContainer, NewWebFragment.newInstance(intent.getStringExtra(URL) ?: "")).commitNow()
    }

    /** The page's title bar exists once the activity has started. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Without a title extra, the title keeps whatever text it already had.
        intent.getStringExtra("title")?.let { findViewById<TextView>(R.id.tvTitle).text = it }
        intent.getStringExtra("right_icon")?.let {
            findViewById<ImageView>(R.id.ivRightIcon).apply {
                visibility = View.VISIBLE
                loadImage(it)
                // right_action_url is read when the icon is tapped and may be null; it is handed
                // to JHRoute as it is.
                setOnClickListener { JHRoute.route(intent.getStringExtra("right_action_url")) }
            }
        }
    }
}
