/*
 * Drives the web screen's native bridge and follows the payment each call starts. js() builds the
 * message from a function name and its JSON params, then calls appNativeMethod on the bridge by
 * reflection. Order 5001 is paid by code, then order 1002 through the pay screen with a friend,
 * then 1002 again from the balance. The balance asserts follow from a start of 88.50.
 */
package com.dorronor.mall.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.dorronor.AppTestBase
import com.dorronor.common.utils.Api
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ToPayNewActivity
import com.dorronor.waimai.dialog.PaymentDialog
import com.dorronor.waimai.dialog.SelectFriendTypeDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WebPayTest : AppTestBase() {

    @Test
    fun f4_webPagePaysByCodeAndThroughThePayScreen() {
        login()
        val page = Api.BASE_URL + "willing/order/detail?order_id=5001"
        val web = launch(WebActivity::class.java, WebActivity.buildIntent(RuntimeEnvironment.getApplication(), page)).get()
        val view = web.findViewById<WebView>(R.id.wvWeb)
        // The params string is parsed into JSON so that it is nested as an object rather than sent
        // as a quoted string.
        fun js(method: String, params: String) = shadowOf(view).getJavascriptInterface("JHAPP").javaClass
            .getMethod("appNativeMethod", String::class.java)
            .invoke(shadowOf(view).getJavascriptInterface("JHAPP"), JsonObject().apply { addProperty("function_name", method); add("params", JsonParser.parseString(params)) }.toString())

        js("appNativePayByCode", """{"api":"client/payment/order","params":{"order_id":"5001","code":"money"},"rebackurl":"$page&paid=1"}""")
        // After the payment, the page loads the rebackurl given in the call.
        waitFor { shadowOf(view).lastLoadedUrl == "$page&paid=1" }
        assertEquals("$page&paid=1", shadowOf(view).lastLoadedUrl)
        // Paying by code sets order 5001 to status 1, and its 47.90 comes out of the balance.
        assertEquals("1", server.state().find("orders", "order_id", "5001")!!["order_status"].asString)

        // The takeaway order 1002 (24.00), paid by a friend
        Hawk.put("wxFriend", "1")
        js("appNativePayOrderWithInfo", """{"amount":"24.00","order_id":"1002","rebackurl":"${page}1002","api":"client/payment/order"}""")
        waitFor(200)
        // The bridge starts the pay screen for a result, and the test launches that screen itself
        // with the same intent.
        val started = shadowOf(web).nextStartedActivityForResult
        val pay = launch(ToPayNewActivity::class.java, started.intent).get()
        pay.findViewById<View>(R.id.bt_pay).performClick()
        waitFor { ShadowDialog.getShownDialogs().any { it is PaymentDialog } }
        val sheet = ShadowDialog.getShownDialogs().last { it is PaymentDialog } as PaymentDialog
        sheet.findViewById<View>(R.id.clWechatFriend)!!.performClick()
        sheet.findViewById<View>(R.id.btConfirm)!!.performClick()
        // Choosing the friend way shows a dialog that asks for the kind of friend pay.
        waitFor { ShadowDialog.getLatestDialog() is SelectFriendTypeDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.v_friend_normal).performClick()
        val friendPage = shadowOf(pay).nextStartedActivityForResult
        // The friend page is opened for order 1002.
        assertEquals(Api.BASE_URL + "willing/friendpay?order_id=1002", friendPage.intent.getStringExtra("url"))
        shadowOf(pay).receiveResult(friendPage.intent, Activity.RESULT_CANCELED, null)
        // Even when the friend page is cancelled, the pay screen ends with RESULT_OK. Passing that
        // result back makes the page load the rebackurl.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).resultCode)
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pay).resultIntent)
        assertEquals(page + "1002", shadowOf(view).lastLoadedUrl)

        // The takeaway list pays the same order from the balance
        val takeaway = launch(ToPayNewActivity::class.java, Intent(web, ToPayNewActivity::class.java).putExtra(ToPayNewActivity.MONEY, 24.0)
            .putExtra(ToPayNewActivity.ORDER_ID, "1002").putExtra(ToPayNewActivity.FROM, ToPayNewActivity.TO_WAIMAI)).get()
        takeaway.findViewById<View>(R.id.bt_pay).performClick()
        // The earlier sheet is still listed among the shown dialogs, so the wait is for a second
        // one, and the last one is tapped.
        waitFor { ShadowDialog.getShownDialogs().count { it is PaymentDialog } == 2 }
        ShadowDialog.getShownDialogs().last { it is PaymentDialog }.findViewById<View>(R.id.btConfirm).performClick()
        waitFor { takeaway.isFinishing }
        assertEquals("1", server.state().find("orders", "order_id", "1002")!!["order_status"].asString)
        // 40.60 is left after order 5001, and less 24.00 that leaves 16.60.
        assertEquals("16.60", server.state().find("users", "uid", "1")!!["money"].asString)
    }
}
