/*
 * Shows the withdrawal note at once from the caller's allow_tixian extra, then fills in the
 * balance when the profile request returns.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.moneyFormat
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MineProfileBean

/**
 * The user's balance (client/member/info); says whether it may be withdrawn ("allow_tixian" "1").
 */
class WaimaiBalanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waimai_balance)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.我的余额)
        // Any other value, including a missing extra, shows the not-withdrawable text.
        findViewById<TextView>(R.id.tv_withdraw).setText(
            if ("1" == intent.getStringExtra("allow_tixian")) R.string.余额可提现 else R.string.余额不可提现
        )
        // Until the reply arrives, the balance keeps the text set in the layout. A missing money
        // field reaches moneyFormat as null.
        HttpUtils.postUrlWithBaseResponse(this, "client/member/info", "", true, object : OnRequestSuccess<BaseResponse<MineProfileBean>>() {
            override fun onSuccess(url: String?, data: BaseResponse<MineProfileBean>?) {
                findViewById<TextView>(R.id.tv_balance).text = data?.data?.money.moneyFormat()
            }
        })
    }
}
