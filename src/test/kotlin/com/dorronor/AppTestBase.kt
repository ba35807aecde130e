package com.dorronor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.HttpUtils
import com.dorronor.device.Gallery
import com.dorronor.server.StandInServer
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the job tests share: the server stand-in behind the app, a login, the main looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    protected val server = StandInServer()

    @Before
    fun startServer() {
        Api.BASE_URL = server.start()
        Api.ROUTE_URL = Api.BASE_URL
        Api.TOKEN = null
        Robolectric.setupContentProvider(Gallery::class.java, "media")
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, where replies land, until done() or 5 s; lets ms of clock pass at least. */
    protected fun waitFor(ms: Long = 0, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + if (ms > 0) ms else 5000
        do {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        } while (!done() && System.currentTimeMillis() < end)
    }

    /** Logs in as the app does on success: Api.TOKEN and Hawk "user_token". */
    protected fun login(mobile: String = "13800000001", passwd: String = "123456") {
        val reply = HttpUtils.postWithObserver<JsonObject>("client/passport/login",
            """{"mobile":"$mobile","passwd":"$passwd"}""").blockingFirst()
        Api.TOKEN = reply.data["token"].asString
        Hawk.put("user_token", Api.TOKEN)
    }

    protected fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { waitFor(200) }

    /** The next activity the app started, as the system would receive it. */
    protected fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
