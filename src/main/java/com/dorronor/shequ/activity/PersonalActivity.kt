/*
 * Shows the account's picture, name and phone, fetched anew on each resume, and opens the phone
 * and password screens. The phone entry first fetches the app info and passes its service phone on
 * to ChangeBindPhoneActivity. That screen therefore opens only after this request succeeds.
 */
package com.dorronor.shequ.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.activity.ModifyPasswordActivity
import com.dorronor.common.model.Data_Mine
import com.dorronor.common.model.MineInfoBean
import com.dorronor.common.utils.BaseResponse
import com.dorronor.common.utils.HttpUtils
import com.dorronor.common.utils.OnRequestSuccess
import com.dorronor.common.utils.loadImage
import com.dorronor.waimai.R
import com.dorronor.waimai.activity.ChangeBindPhoneActivity

/**
 * The signed-in user's account: picture, name and phone (client/member/info); from here the user
 * changes the bound phone or the login password.
 */
class PersonalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.common_个人资料)
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.llMobile).setOnClickListener {
            // The service phone shown on both steps is the app's, as the mine page reads it.
            HttpUtils.postUrlWithBaseResponse(this, "client/app/info", "", false,
                object : OnRequestSuccess<BaseResponse<MineInfoBean>>() {
                    override fun onSuccess(url: String?, data: BaseResponse<MineInfoBean>?) {
                        // With no data in the reply, a null phone is passed on.
                        startActivity(ChangeBindPhoneActivity.buildIntent(this@PersonalActivity, data?.data?.kefu_phone))
                    }
                })
        }
        findViewById<View>(R.id.llPassword).setOnClickListener {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }
    }

    override fun onResume() {
        // Runs on every return to this screen, so a phone changed on the screens opened here shows
        // when the user comes back.
        super.onResume()
        HttpUtils.postUrlWithBaseResponse(this, "client/member/info", "", false,
            object : OnRequestSuccess<BaseResponse<Data_Mine>>() {
                override fun onSuccess(url: String?, data: BaseResponse<Data_Mine>?) {
                    // An empty reply leaves the shown fields as they were.
                    val user = data?.data ?: return
                    findViewById<ImageView>(R.id.ivFace).loadImage(user.face)
                    findViewById<TextView>(R.id.tvNickname).text = user.nickname
                    findViewById<TextView>(R.id.tvMobile).text = user.mobile
                }
            })
    }
}
