/*
 * Exercises HttpUtils against the test server through three calls. The first is postUrl with its
 * raw string callback. The second is postUrlWithBaseResponse, which hands over parsed data. The
 * third is postWithObserver, whose server-side error surfaces as the Observable's error. The
 * callbacks arrive asynchronously, so results are captured into local variables and awaited with
 * waitFor.
 */
package com.dorronor.common.utils

import com.dorronor.AppTestBase
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HttpUtilsTest : AppTestBase() {

    /** postUrl's raw reply. */
    private fun post(path: String, json: String): JsonObject {
        // Set by onSuccess; waitFor polls until it is non-null, and the reply is then parsed with
        // the shared gson.
        var reply: String? = null
        HttpUtils.postUrl(null, path, json, false, object : OnRequestSuccessCallback {
            override fun onBeforeAnimate() {}
            override fun onErrorAnimate() {}
            override fun onSuccess(url: String, result: String) {
                reply = result
            }
        })
        waitFor { reply != null }
        return HttpUtils.gson.fromJson(reply, JsonObject::class.java)
    }

    @Test
    fun postsToTheStandIn() {
        var footer: JsonObject? = null
        HttpUtils.postUrlWithBaseResponse(null, "client/app/footer", "", false, object : OnRequestSuccess<BaseResponse<JsonObject>>() {
            override fun onSuccess(url: String, data: BaseResponse<JsonObject>) {
                footer = data.data
            }
        })
        waitFor { footer != null }
        // The footer's config content array holds 4 entries in the served data.
        assertEquals(4, footer!!["config"].asJsonObject["content"].asJsonArray.size())

        // Errors come back in the body: 101 when the call needs login, 404 for an unknown path and
        // 1 for a wrong password.
        assertEquals("101", post("client/member/info", "")["error"].asString)
        assertEquals("404", post("no/such/path", "")["error"].asString)
        assertEquals("1", post("client/passport/login", """{"mobile":"13800000001","passwd":"bad"}""")["error"].asString)

        // After login() the same member call succeeds and returns the stored profile's nickname.
        login()
        assertEquals("小明", post("client/member/info", "")["data"].asJsonObject["nickname"].asString)
    }

    @Test
    fun aServerErrorIsTheObservablesError() {
        // materialize wraps the error in a Notification, so blockingFirst returns it instead of
        // throwing. The message is the server's text.
        val error = HttpUtils.postWithObserver("client/member/info", null).materialize().blockingFirst().error
        assertTrue(error is IllegalStateException)
        assertEquals("请先登录", error!!.message)
    }
}
