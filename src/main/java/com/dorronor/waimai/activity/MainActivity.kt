/*
 * The bottom bar's pages are shown one at a time in fl_main_content. showPage hides the page held
 * in current, shows or adds the chosen one, and remembers it. The bar waits for client/app/footer,
 * whose reply fills it and shows page 0, while a second request stores app settings for other
 * screens. A home intent, or a call to selectHomePage, resets the bar and goes back to page 0.
 */
package com.dorronor.waimai.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.getStatusBarHeight
import com.dorronor.waimai.MyApplication
import com.dorronor.waimai.R
import com.dorronor.waimai.home.widget.AppBottomBar
import com.dorronor.waimai.model.AppFooterBean
import com.dorronor.waimai.model.MineFunctionsBean
import com.orhanobut.hawk.Hawk

/**
 * The launcher: the bottom bar built from the footer config, and the page of the selected entry.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var bottomBar: AppBottomBar
    /**
     * The page now shown; null until the first showPage.
     */
    private var current: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Pages restored after a re-creation would lie under the bar's new ones: they go.
        if (savedInstanceState != null) supportFragmentManager.run {
            // commitNow removes them before anything else is added to the container.
            beginTransaction().apply { fragments.filter { it.id == R.id.fl_main_content }.forEach { remove(it) } }.commitNow()
        }
        bottomBar = findViewById(R.id.bottomBar)
        HttpUtils.postUrlWithBaseResponse(this, "client/app/footer", "", false,
            object : OnRequestSuccess<BaseResponse<AppFooterBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<AppFooterBean>) {
                    super.onSuccess(url, data)
                    bottomBar.setItemList(data.data.config)
                    // The bar's listener returns showPage's result, which is false for a position
                    // without a page.
                    bottomBar.setListener { _, position, _ -> showPage(position) }
                    showPage(0)
                }
            })
        // The app's settings that pay sheets and errand forms read: friend pay on, the errand tips.
        HttpUtils.postUrlWithBaseResponse(this, "client/app/info", "", false,
            object : OnRequestSuccess<BaseResponse<MineFunctionsBean>>() {
                override fun onSuccess(url: String?, data: BaseResponse<MineFunctionsBean>) {
                    super.onSuccess(url, data)
                    Hawk.put("wxFriend", data.data.wx_friend)
                    // Replaces the shared list that MyApplication starts empty.
                    MyApplication.runXiaoFei = data.data.paotui_xiaofei
                }
            })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A relaunch carrying this action returns to the home page.
        if ("com.android.app.home" == intent?.action) selectHomePage()
    }

    /** Shows the bar's page at position in place of the one shown; false where the bar has none. */
    private fun showPage(position: Int): Boolean {
        val page = bottomBar.fragments.getOrNull(position) ?: return false
        val transaction = supportFragmentManager.beginTransaction()
        // Pages are hidden and shown rather than replaced, so each keeps its views and state while
        // another is up.
        current?.let { transaction.hide(it) }
        if (page.isAdded) transaction.show(page) else transaction.add(R.id.fl_main_content, page)
        // Allowing state loss lets this run from a network callback after the activity's state was
        // saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss()
        current = page
        return true
    }

    fun selectHomePage() {
        bottomBar.reset()
        showPage(0)
    }

    /** The home page is built (or can't be): the start-up progress goes. */
    fun initialSuccessful() {
        findViewById<View>(R.id.v_loading).visibility = View.GONE
    }

    /**
     * Delegates to the common top-level helper, with this activity as the context.
     */
    fun getStatusBarHeight(): Int = getStatusBarHeight(this)
}
