/*
 * Connects a WebView's navigation and page lifecycle back to the owning NewWebFragment. For each
 * link it records the page being left on the fragment and lets judgeOverrideUrlLoading decide the
 * outcome. Network images are blocked from page start until the page finishes. On finish the page
 * gets the status bar height and a zero bottom height as JSON, and the fragment's loading group is
 * hidden after a short delay.
 */
package com.dorronor.waimai.fragment

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.Group
import com.dorronor.common.utils.px2dp
import com.dorronor.waimai.R
import com.dorronor.waimai.utils.ScreenUtils
import org.json.JSONObject

internal class InitWebViewClient(
    private val fragment: NewWebFragment,
    private val settings: WebSettings
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        val uri = request.url
        // view.url still holds the page being left, because the new request has not loaded yet.
        fragment.originUrl =view.url
        NewWebFragment.logd("shouldOverrideUrlLoading $uri")
        val url = uri.toString()
        return fragment.judgeOverrideUrlLoading(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Cleared again in onPageFinished, so text and layout load before any network image.
        settings.blockNetworkImage = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (fragment.context != null) {
            val info = JSONObject().put(
                "topHeight",
                ScreenUtils.getStatusBarSize(fragment.context!!)
                    .px2dp(fragment.context!!)
            )
                //强制设置底部高度为0
                .put("bottomHeight", 0).toString()

            // Sets window.iOSInfo to something like {"topHeight":24,"bottomHeight":0} for a 24dp
            // status bar, and only while the fragment still has a context.
            view?.evaluateJavascript("window.iOSInfo=$info", null)
        }
        super.onPageFinished(view, url)
        settings.blockNetworkImage = false
        NewWebFragment.logd("onPageFinished $url")
            val groupLoading = fragment.requireView().findViewById<Group>(R.id.groupLoading)
        if(groupLoading != null &&
                groupLoading.visibility==View.VISIBLE
            ) {
                //延迟300毫秒后隐藏加载视图
                fragment.requireView().findViewById<Group>(R.id.groupLoading)
                    ?.postDelayed({
                        // The view is read again through fragment.view when the 300 ms end, so
                        // nothing happens if the fragment's view was destroyed in the meantime.
                        fragment.view?.findViewById<Group>(R.id.groupLoading)
                            ?.visibility = View.GONE
                    }, 300)
            }
        }


    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
    }
}
