/*
 * Keeps common cookies in one shared map and writes them into the WebView CookieManager on each
 * sync, so a cookie added later reaches only later syncs.
 */
package com.dorronor.mall.web

import android.webkit.CookieManager
import com.dorronor.common.utils.Api

/**
 * Cookies the app gives its web pages: the login token and the common cookies, set for a page's
 * address before it loads.
 */
object CookieUtils {
    /**
     * LinkedHashMap keeps insertion order, so cookies are written in the order first added; adding
     * a name again replaces its value.
     */
    private val commonCookies = LinkedHashMap<String, String>()

    /** A cookie every page gets from now on. */
    @JvmStatic
    fun addCommonCookie(name: String, value: String) {
        commonCookies[name] = value
    }

    /**
     * Writes the token ("" when logged out), the common cookies and cookie, when given, for url.
     */
    @JvmStatic
    fun synchronizedCookie(url: String?, cookie: String?) {
        if (url.isNullOrEmpty()) return
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        manager.setCookie(url, "token=" + (Api.TOKEN ?: ""))
        commonCookies.forEach { (name, value) -> manager.setCookie(url, "$name=$value") }
        if (!cookie.isNullOrEmpty()) manager.setCookie(url, cookie)
        manager.flush()
    }
}
