/*
 * Runs WebActivity against its WebView without a real page. The test loads a route, then plays the
 * page's part: it calls the "JHAPP" JavaScript interface the activity registered, and it invokes
 * the WebViewClient and WebChromeClient callbacks through Robolectric's shadows. open sets
 * activity and web, so it must run before js, title or any shadow call. js wraps a function name
 * and raw JSON params into the message the page would send. Each test then checks titles, dialogs,
 * started intents, toasts or JavaScript evaluated back into the page.
 */
package com.dorronor.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.dorronor.AppTestBase
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.MallPayActivity
import com.dorronor.mall.activity.OrderSubmitActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.mall.dialog.ActivityDetailDialog
import com.dorronor.mall.dialog.PickCodeDialog
import com.dorronor.mall.web.BasicJSInterface
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ShopActivity
import com.dorronor.waimai.dialog.ShareDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File

class WebJobsTest : AppTestBase() {

    private val ctx: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: WebActivity
    private lateinit var web: WebView

    /** Opens a page as JHRoute does for a link that is not native. */
    private fun open(url: String) {
        // WebActivity gets a path relative to Api.ROUTE_URL, and the full url is what ends up
        // loaded.
        activity = launch(WebActivity::class.java, WebActivity.buildIntent(ctx, url)).get()
        web = activity.findViewById(R.id.wvWeb)
    }

    /** What the page's JHAPP.appNativeMethod(...) does. */
    private fun js(function: String, params: String) {
        (shadowOf(web).getJavascriptInterface("JHAPP") as BasicJSInterface)
            .appNativeMethod("""{"function_name":"$function","params":$params}""")
        // Lets work posted by the interface run before assertions. params go into the JSON as they
        // are, so a string must arrive already quoted, as in "\"常见问题\"".
        waitFor(100)
    }

    private fun title() = activity.findViewById<TextView>(R.id.tvTitle).text.toString()

    @Test
    fun i1_pageLoadsWithCookieAgentTitleRightButtonAndNativeLinks() {
        // Logged in, so the token cookie is set.
        login()
        open("page/help.html")
        val url = Api.ROUTE_URL + "page/help.html"
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.userAgentString.endsWith("ijh.mall.android;com.dorronor.android;ijh.waimai.android"))
        val cookie = CookieManager.getInstance().getCookie(url)
        // The cookie for the page url carries the login token and the KT-iOSInfo entry; the cookie
        // string doubles as the failure message.
        assertTrue(cookie, cookie.contains("token=${Api.TOKEN}") && cookie.contains("KT-iOSInfo"))
        // The page title fills tvTitle, and a later appNativeSetTitle call replaces it.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "帮助中心")
        assertEquals("帮助中心", title())
        js("appNativeSetTitle", "\"常见问题\"")
        assertEquals("常见问题", title())

        // Each button in the array carries its own function_name and params. Tapping the first one
        // runs appNativeShareInfo, which opens ShareDialog.
        js("appConfigNativeNavigationBarButton", """[{"title":"分享","function_name":"appNativeShareInfo",
            "params":{"title":"帮助中心","link":"$url","desc":"问题解答"}}]""")
        val right = activity.findViewById<TextView>(R.id.tvRightText)
        assertEquals("分享" to View.VISIBLE, right.text.toString() to right.visibility)
        right.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ShareDialog)

        val client = shadowOf(web).webViewClient
        // A shop detail link opens natively, here as ShopActivity for shop "2", while another page
        // link loads in the same WebView.
        client.shouldOverrideUrlLoading(web, Api.ROUTE_URL + "waimai/shop/detail-2")
        assertEquals("2", nextStarted(activity)?.getStringExtra(ShopActivity.SHOP_ID))
        client.shouldOverrideUrlLoading(web, Api.ROUTE_URL + "page/about.html")
        assertEquals(Api.ROUTE_URL + "page/about.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun i2_pageSharesByTypeAndThroughTheShareDialog() {
        open("willing/product-3.html")
        // appNativeShareInfo opens the share dialog. Its tvCircleFriends option sends the link to
        // the com.tencent.mm package with ACTION_SEND.
        js("appNativeShareInfo", """{"imgUrl":"${Api.ROUTE_URL}img/p3.png","title":"抢购","link":"${Api.ROUTE_URL}willing/qProduct-3.html","desc":"限时"}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCircleFriends).performClick()
        val wechat = nextStarted(activity)!!
        assertEquals(Intent.ACTION_SEND to "com.tencent.mm", wechat.action to wechat.`package`)
        assertTrue(wechat.extras.toString().contains("willing/qProduct-3.html"))

        // With type "qq", the share goes to that package, shows the share_success toast and
        // finishes the page.
        js("appNativeShareWithType", """{"link":"${Api.ROUTE_URL}willing/qProduct-3.html","title":"抢购","imgUrl":"${Api.ROUTE_URL}img/p3.png","type":"qq","desc":"限时"}""")
        assertEquals("com.tencent.mobileqq", nextStarted(activity)?.`package`)
        assertEquals(ctx.getString(R.string.share_success), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun i3_pageOrderActionsShowCodePayShareAndConfirm() {
        login()
        open("willing/order/detail-5003.html")
        // show_code opens PickCodeDialog. Read as seconds, 1900000000 falls on 17 March 2030 in
        // UTC and on 18 March in UTC+8, so the prefix "2030-03-1" holds whatever the test's time
        // zone.
        js("appNativeOrderAction", """{"order_function":"show_code","params":{"shop_title":"鲜果超市","number":"2",
            "stock_name":"大份","pick_end_time":"1900000000","pick_code":"12345678","order_status":"1"}}""")
        val code = ShadowDialog.getLatestDialog() as PickCodeDialog
        assertEquals("12345678", code.findViewById<TextView>(R.id.tvPickCode).text.toString())
        assertTrue(code.findViewById<TextView>(R.id.tvEndTime).text.startsWith("2030-03-1"))

        // pay starts MallPayActivity for a result.
        js("appNativeOrderAction", """{"order_function":"pay","params":{"order_id":"5001","order_amount":"25.80",
            "order_end_time":"900","order_create_time":"1600000000"}}""")
        val pay = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MallPayActivity::class.java.name, pay.component?.className)

        // A pintuan share of order 5001 gives the "该订单不是拼团订单" toast, while a cut share with log_id
        // opens ActivityDetailDialog.
        js("appNativeOrderAction", """{"order_function":"share","params":{"from":"pintuan","order_id":"5001"}}""")
        waitFor { ShadowToast.getTextOfLatestToast() == "该订单不是拼团订单" }
        js("appNativeOrderAction", """{"order_function":"share","params":{"from":"cut","log_id":"1"}}""")
        waitFor { ShadowDialog.getLatestDialog() is ActivityDetailDialog }

        // confirm starts OrderSubmitActivity and finishes the page; an empty stock_id still goes
        // through.
        js("appNativeOrderAction", """{"order_function":"confirm","params":{"product_id":"2","stock_id":"","number":"1"}}""")
        assertEquals(OrderSubmitActivity::class.java.name, nextStarted(activity)?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun i4_phoneAppSchemesPhotosSaveAndLocation() {
        open("page/contact.html")
        val client = shadowOf(web).webViewClient
        // A tel: link first asks in an AlertDialog, and its positive button dials with
        // ACTION_DIAL.
        client.shouldOverrideUrlLoading(web, "tel:4001234567")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor(50)
        assertEquals(Intent.ACTION_DIAL to "tel:4001234567", nextStarted(activity)!!.let { it.action to it.dataString })
        // Other app schemes open with ACTION_VIEW on the same uri.
        client.shouldOverrideUrlLoading(web, "weixin://dl/business")
        assertEquals(Intent.ACTION_VIEW to "weixin://dl/business", nextStarted(activity)!!.let { it.action to it.dataString })

        var picked: Array<Uri>? = null
        // The file chooser starts the picture selector for a result. The callback then gets the
        // picked file as a content uri from the app's file provider.
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, null)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PictureSelectorWeChatStyleActivity::class.java.name, pick.intent.component?.className)
        // One byte is written so the picked file exists on disk.
        val photo = File(ctx.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1)) }
        val media = LocalMedia().apply { realPath = photo.path }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        assertEquals("content://com.yimiaoss.waimai.fileprovider/cache/photo.jpg", picked!!.single().toString())

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, Api.ROUTE_URL + "img/poster.png"))
        // Long-pressing an image hit saves it into MediaStore as "downloadImage". The insert comes
        // later, hence the wait of up to 20 s.
        shadowOf(web).onLongClickListener.onLongClick(web)
        val gallery = shadowOf(ctx.contentResolver)
        waitFor(20000) { gallery.insertStatements.isNotEmpty() }
        assertEquals("downloadImage", gallery.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))

        // The answer comes back as JavaScript with longitude first: 116.397499 and 39.908722 are
        // the defaults of device.lon and device.lat in the location settings.
        js("appNativeGetLocation", "{}")
        assertEquals("javascript:appSetJSLocation(116.397499,39.908722)", shadowOf(web).lastEvaluatedJavascript)
    }
}
