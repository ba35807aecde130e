/*
 * Drives the app's login flows through its screens against the server state. It covers the one-tap
 * dialog, SMS code and password login, WeChat login with and without a bound phone, password
 * reset, and the password and phone changes reached from the personal page. Each flow types into
 * views by id, taps and waits, then checks toasts, the activity's result and what the server
 * recorded. assertLoggedInAs is the shared end check: it compares the app's token with the
 * expected user in the server's state and in Hawk.
 */
package com.dorronor.common

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorronor.AppTestBase
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.activity.ModifyPasswordActivity
import com.dorronor.common.model.Data
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.HttpUtils
import com.dorronor.mall.activity.WebActivity
import com.dorronor.shequ.activity.PersonalActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ChangeBindPhoneActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginJobsTest : AppTestBase() {

    /**
     * The view type comes from the call site, so one helper finds any view.
     */
    private fun <T : android.view.View> Activity.v(id: Int): T = findViewById(id)

    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) {
        v<android.view.View>(id).performClick()
        // The 300 ms after each tap gives a request started by it time to answer.
        waitFor(300)
    }

    /** The login screen as the app opens it, the one-tap dialog closed, the policy box ticked. */
    private fun loginScreen(): Activity {
        val activity = launch(Login2Activity::class.java).get()
        // Launching opens the one-tap dialog; it is dismissed so the screen behind it is used.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // Most flows refuse to go on until the policy box is ticked.
        activity.v<CheckBox>(R.id.tvProtocol).isChecked = true
        return activity
    }

    /**
     * Looks up a user record in the server by mobile; b5 edits the returned record directly.
     */
    private fun user(mobile: String) = server.state().find("users", "mobile", mobile)

    private fun assertLoggedInAs(activity: Activity, mobile: String) {
        // Login ends by finishing the screen, so waiting for that first makes the result and token
        // final.
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Compares uids, so a token for any other user fails even if a login succeeded.
        assertEquals(user(mobile).get("uid").asString, server.state().userByToken(Api.TOKEN).get("uid").asString)
        assertEquals(Api.TOKEN, Hawk.get<String>("user_token"))
    }

    /** Asks for a code on the code-login screen; the code screen opens. */
    private fun requestCode(activity: Activity, mobile: String) {
        activity.type(R.id.etPhoneNum, mobile)
        activity.tap(R.id.tvGetValidateCode)
        // The code view appears only once the code screen opens.
        waitFor { activity.findViewById<TextView>(R.id.vcvCode) != null }
    }

    @Test
    fun b1_smsCodeCountsDownAndAnotherRequestNeedsTheImageCode() {
        val activity = loginScreen()
        requestCode(activity, "13800000002")
        assertEquals("短信已发送", ShadowToast.getTextOfLatestToast())
        // The server must have issued a code for that number.
        assertNotNull(server.state().smsCode("13800000002"))
        // The countdown starts at 60 right after the request.
        assertEquals(activity.getString(R.string.countdown_tip_format, 60L), activity.v<TextView>(R.id.tvRetry).text.toString())
        // Goes back to phone entry while the countdown still runs; a second request then asks for
        // an image code first.
        activity.onBackPressed()
        waitFor(300)
        activity.type(R.id.etPhoneNum, "13800000002")
        activity.tap(R.id.tvGetValidateCode)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.etCode) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // A wrong image code must be refused with a toast.
        dialog.findViewById<EditText>(R.id.etCode).setText("0000x")
        dialog.findViewById<TextView>(R.id.tvConfirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "图形验证码不正确" }
        assertEquals("图形验证码不正确", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun b2_loginWithTheSmsCode() {
        val activity = loginScreen()
        requestCode(activity, "13800000001")
        // A code certain to be wrong: 000000, unless that happens to be the real one, in which
        // case 111111.
        activity.type(R.id.vcvCode, "000000".takeIf { it != server.state().smsCode("13800000001") } ?: "111111")
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码不正确" }
        // Cleared so the real code is typed as a fresh entry; login starts from the typed code
        // with no tap.
        activity.type(R.id.vcvCode, "")
        activity.type(R.id.vcvCode, server.state().smsCode("13800000001"))
        assertLoggedInAs(activity, "13800000001")
    }

    @Test
    fun b3_oneTapLoginWithTheCarrierNumber() {
        // Not loginScreen, which would dismiss the dialog this flow needs.
        val activity = launch(Login2Activity::class.java).get()
        val dialog = ShadowDialog.getShownDialogs().last()
        activity.v<CheckBox>(R.id.tvProtocol).isChecked = true
        val views = mutableListOf(dialog.window!!.decorView)
        // Breadth-first search of the dialog's views. Each pass adds the children of all groups
        // found so far, minus those already listed, until the button is among them.
        while (views.none { it is TextView && it.text == "一键登录" }) views += views.filterIsInstance<android.view.ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) } - views
        views.first { it is TextView && it.text == "一键登录" }.performClick()
        // One-tap login is expected to sign in the 13800000000 account.
        assertLoggedInAs(activity, "13800000000")
    }

    @Test
    fun b4_passwordLoginNeedsThePolicyAndTheRightPassword() {
        val activity = loginScreen()
        activity.tap(R.id.tvAccountLogin)
        activity.type(R.id.etPhoneNum, "13800000001")
        activity.type(R.id.etPasswordWord, "1234567")
        // With the box unticked, the tap must stop at the policy toast without logging in.
        activity.v<CheckBox>(R.id.tvProtocol).isChecked = false
        activity.tap(R.id.tvLogin)
        assertEquals("请先同意《用户政策》和《隐私协议》", ShadowToast.getTextOfLatestToast())
        activity.v<CheckBox>(R.id.tvProtocol).isChecked = true
        activity.tap(R.id.tvLogin)
        waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码不正确" }
        assertEquals("手机号或密码不正确", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.etPasswordWord, "123456")
        activity.tap(R.id.tvLogin)
        assertLoggedInAs(activity, "13800000001")
    }

    @Test
    fun b5_weChatLoginOfABoundAccount() {
        // Binding an openid to the account before the tap makes WeChat login find a bound user.
        user("13800000002").addProperty("wx_openid", "o_test_openid_0001")
        val activity = loginScreen()
        activity.tap(R.id.ivWechat)
        assertLoggedInAs(activity, "13800000002")
    }

    @Test
    fun b6_anUnboundWeChatAccountIsBoundToAPhone() {
        val activity = loginScreen()
        activity.tap(R.id.ivWechat)
        // No openid is bound here, so the app moves on to the phone binding screen. That screen is
        // recognised by an active code button with no account-login entry.
        waitFor { activity.findViewById<TextView>(R.id.tvGetValidateCode)?.hasOnClickListeners() == true && activity.findViewById<TextView>(R.id.tvAccountLogin) == null }
        requestCode(activity, "13800000002")
        activity.type(R.id.vcvCode, server.state().smsCode("13800000002"))
        assertLoggedInAs(activity, "13800000002")
        // Binding must save the openid on that phone's user.
        assertEquals("o_test_openid_0001", user("13800000002").get("wx_openid").asString)
    }

    @Test
    fun b7_forgottenPasswordIsReset() {
        val activity = loginScreen()
        activity.tap(R.id.tvAccountLogin)
        activity.tap(R.id.tvForgetPassword)
        activity.type(R.id.etPhoneNum, "13800000001")
        // The code request has to reach the server before its code can be read.
        activity.tap(R.id.tvSendCode)
        waitFor { server.state().smsCode("13800000001") != null }
        activity.type(R.id.etValidateCode, server.state().smsCode("13800000001"))
        activity.type(R.id.etPasswordWord, "abcdef")
        activity.tap(R.id.tvConfirm)
        // The reset is checked in the server record first, then by logging in with the new
        // password.
        waitFor { user("13800000001").get("passwd").asString == "abcdef" }
        assertEquals("abcdef", user("13800000001").get("passwd").asString)
        login("13800000001", "abcdef")
    }

    /** Logged in as the login screen leaves it: the token and the user in Hawk. */
    private fun loggedIn(mobile: String, passwd: String) {
        val reply = HttpUtils.postWithObserver<JsonObject>("client/passport/login",
            """{"mobile":"$mobile","passwd":"$passwd"}""").blockingFirst()
        Api.TOKEN = reply.data["token"].asString
        Hawk.put("user", Gson().fromJson(reply.data, Data::class.java))
    }

    private fun fromPersonalPage(row: Int): Activity {
        val personal = launch(PersonalActivity::class.java).get()
        personal.tap(row)
        // The intent the personal page started is built into its activity, so the activity opens
        // with the same extras.
        val intent: Intent = nextStarted(personal)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    @Test
    fun b8_changeThePasswordFromThePersonalPage() {
        loggedIn("13800000002", "654321")
        val activity = fromPersonalPage(R.id.llPassword)
        assertTrue(activity is ModifyPasswordActivity)
        activity.tap(R.id.tvSendCode)
        waitFor { server.state().smsCode("13800000002") != null }
        activity.type(R.id.etValidateCode, server.state().smsCode("13800000002"))
        activity.type(R.id.etPasswordWord, "newpass")
        activity.tap(R.id.tvConfirm)
        waitFor { activity.isFinishing }
        // After the change, the app finishes and opens the login screen.
        assertEquals(Login2Activity::class.java.name, nextStarted(activity)!!.component!!.className)
        // The new password must work at the server.
        login("13800000002", "newpass")
    }

    @Test
    fun b9_changeTheBoundPhoneFromThePersonalPage() {
        loggedIn("13800000002", "654321")
        val activity = fromPersonalPage(R.id.llMobile)
        assertTrue(activity is ChangeBindPhoneActivity)
        activity.type(R.id.etNewPhone, "13900000009")
        activity.tap(R.id.tvNextStep)
        // The submit step appears once the new phone is accepted.
        waitFor { activity.findViewById<TextView>(R.id.tvSubmit) != null }
        assertEquals("4001234567", activity.v<TextView>(R.id.tvServicePhone).text.toString())
        // The code goes to the new number.
        activity.type(R.id.etValidateCode, server.state().smsCode("13900000009"))
        activity.tap(R.id.tvSubmit)
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The account now answers to the new phone with its old password.
        login("13900000009", "654321")
    }

    @Test
    fun b10_theAgreementLinksOpenTheirPages() {
        val activity = loginScreen()
        // Api.protocol is null until set, so waiting for it makes the links ready before the spans
        // are clicked.
        waitFor { Api.protocol != null }
        val text = activity.v<CheckBox>(R.id.tvProtocol).text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Spans are paired in order with the protocol link and then the privacy link; zip stops at
        // the shorter list.
        for ((span, link) in spans.zip(listOf(Api.protocol, Api.privacy_policy))) {
            span.onClick(activity.v(R.id.tvProtocol))
            // nextStarted consumes each intent, so every pass checks the page its own link opened.
            val intent = nextStarted(activity)!!
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(link, intent.getStringExtra("url"))
        }
    }
}
