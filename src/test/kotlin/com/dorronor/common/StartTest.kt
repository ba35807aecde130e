/*
 * Drives app start-up end to end against the server inherited from AppTestBase. It covers the
 * privacy prompt on first launch and what agreeing or refusing does, and how in-app links route to
 * native screens, to login or to a web page. It also covers the update check that downloads a
 * newer build and hands it to the installer. Tests seed or change server config through
 * server.state() and the Hawk key showPrivacyProtocol. Asynchronous loads are awaited with waitFor
 * before each assertion.
 */
package com.dorronor.common

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorronor.AppTestBase
import com.dorronor.common.dialog.PrivacyProtocolDialog
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.DownUtils
import com.dorronor.common.utils.JHRoute
import com.dorronor.mall.activity.PintuanGoodsDetailsActivity
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.MainActivity
import com.dorronor.waimai.activity.ShopActivity
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class StartTest : AppTestBase() {

    /**
     * Read afresh on every access, so it always returns the Application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Grants both location permissions to the shadow Application; the tests that need the home
     * screen to load call this before launching MainActivity.
     */
    private fun allowLocation() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Test
    fun a2_privacyIsAskedUntilAgreedThenTheHomeLocatesAndLoads() {
        allowLocation()
        val main = launch(MainActivity::class.java).get()
        waitFor { ShadowDialog.getLatestDialog() is PrivacyProtocolDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog text must equal the intro of the server's privacy config, so the prompt's
        // content comes from the server.
        assertEquals(server.state().config("privacy")["intro"].asString, dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        val modules = main.findViewById<ViewGroup>(R.id.llModule)
        // No home module exists before the user agrees; the modules appear only after tvAgree is
        // clicked.
        assertEquals(0, modules.childCount)
        dialog.findViewById<View>(R.id.tvAgree).performClick()
        waitFor { modules.childCount > 0 }
        assertTrue(modules.childCount > 0)
        // Agreeing stores false under showPrivacyProtocol, which suppresses the prompt on later
        // launches.
        assertFalse(Hawk.get("showPrivacyProtocol", true))

        // Deleting the key restores the default of true, so the next launch asks again. Waiting
        // for a dialog other than the first one makes sure the click reaches the new prompt.
        Hawk.delete("showPrivacyProtocol")
        val again = launch(MainActivity::class.java).get()
        waitFor { ShadowDialog.getLatestDialog() !== dialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDisagree).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun a3_linksOpenTheirScreensLoginOrTheWebPage() {
        // Routes the link and returns the Intent it started, or null when routing starts no
        // activity.
        fun route(link: String): Intent? { JHRoute.route(link); return shadowOf(app).nextStartedActivity }
        route(Api.ROUTE_URL + "waimai/shop/detail-2.html")!!.let {
            assertEquals(ShopActivity::class.java.name, it.component!!.className)
            assertEquals("2", it.getStringExtra(ShopActivity.SHOP_ID))
        }
        // An empty id between detail- and .html still opens ShopActivity, with an empty SHOP_ID
        // extra rather than none.
        route(Api.ROUTE_URL + "waimai/shop/detail-.html")!!.let {
            assertEquals(ShopActivity::class.java.name, it.component!!.className)
            assertEquals("", it.getStringExtra(ShopActivity.SHOP_ID))
        }
        route(Api.ROUTE_URL + "willing/tProduct?product_id=5")!!.let {
            assertEquals(PintuanGoodsDetailsActivity::class.java.name, it.component!!.className)
            assertEquals("5", it.getStringExtra("productId"))
        }
        // With nobody logged in, the order page route starts whatever screen getLoginIntent names
        // instead of the order page.
        val login = route(Api.ROUTE_URL + "waimai/ucenter/order/index.html")!!.component!!.className
        assertEquals(com.dorronor.common.utils.Utils.getLoginIntent(app).component!!.className, login)
        // This scheme starts no activity at all.
        assertNull(route("wxapp://gh_0a1b2c3d4e5f://pages/index"))
        // A link with no native screen opens WebActivity, with the whole link passed in the url
        // extra.
        route(Api.ROUTE_URL + "page/about.html")!!.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals(Api.ROUTE_URL + "page/about.html", it.getStringExtra("url"))
        }
    }

    @Test
    fun a4_aNewerBuildIsDownloadedAndHandedToTheInstaller() {
        allowLocation()
        Hawk.put("showPrivacyProtocol", false)
        // The test relies on a server version_code of 2 being above the installed build's code and
        // 1 not being above it.
        server.state().config("appver").addProperty("version_code", 2)
        // Install permission is granted so that the download ends in an installer intent the test
        // can assert on.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val main = launch(MainActivity::class.java).get()
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The download finishes asynchronously. peek leaves the intent queued, so
        // nextStartedActivity below can take it.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK must be saved as update.apk, in the external files dir or, when that is null, in
        // the cache dir.
        assertTrue(File(main.getExternalFilesDir(null) ?: main.cacheDir, "update.apk").length() > 0)

        server.state().config("appver").addProperty("version_code", 1)
        // After version_code is set back to 1, a direct check reports that the app is already up
        // to date, by toast. The listener here does nothing.
        DownUtils.getAppver(main, true, object : DownUtils.onUpdateListener { override fun onUpdate(file: File) = Unit })
        waitFor { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
    }
}
