/*
 * Logs each pre-login result code and content at error level under the SplashActivity tag.
 */
package com.dorronor.waimai.home.fragment

import android.util.Log
import cn.jiguang.verifysdk.api.PreLoginListener

object PreLoginResultLogger : PreLoginListener {
    override fun onResult(code: Int, content: String?) {
        Log.e("SplashActivity", String.format("code:%s,content:%s", code, content))
    }
}
