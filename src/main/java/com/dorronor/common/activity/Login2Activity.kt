/*
 * Login screen plus helpers to open it and to build the agreement text with two tappable links.
 * onCreate subscribes to the shared ValidateCodeViewModel. A true showImageCodeFlag opens an
 * image-code dialog, and confirming it requests a validation code for the view model's phone
 * number. Any loginSuccessFlag emission returns RESULT_OK, shows a toast and closes the screen. Up
 * navigation goes to the navigation host login_host_fragment.
 */
package com.dorronor.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import com.dorronor.common.dialog.ImageCodeDialog
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.mall.ToastUtil
import com.dorronor.mall.activity.WebActivity
import com.dorronor.waimai.R
import com.dorronor.waimai.model.MyProtocolViewModel

class Login2Activity : AppCompatActivity() {

    private lateinit var codeViewModel: ValidateCodeViewModel

    companion object {
        @JvmStatic
        fun goLogin(context: Context?) {
            // A null context returns quietly and starts nothing.
            if (context == null) return
            val intent = Intent(context, Login2Activity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The
            // custom enter animation is only applied in the Activity branch.
            if (context !is Activity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.login_in, R.anim.empty_out)
            }
        }

        /**
         * Builds protocol_1 as plain text, then protocol_2 and protocol_3 as clickable spans.
         * Clicks reach the spans only if the TextView showing this text has a movement method such
         * as LinkMovementMethod.
         */
        fun getProtocolStr(context: Context): CharSequence {
            val builder = SpannableStringBuilder(context.getString(R.string.protocol_1))

            val protocol_2 = context.getString(R.string.protocol_2)
            val spannable2 = object : ClickableSpan() {

                override fun onClick(widget: View) {
                    // Api.protocol is read at click time, not when the text is built, so a link
                    // loaded later is still used. While it is null a toast is shown instead.
                    if (Api.protocol != null) {
                        context.startActivity(
                            WebActivity.buildIntentWithoutFlag(
                                context,
                                Api.protocol
                            )
                        )
                    } else {
                        ToastUtil.show("未获取到链接，请稍后尝试")
                    }

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // super applies the default link styling, including the underline. Only the
                    // color is then replaced with the grey resource.
                    ds.color = ContextCompat.getColor(context, R.color.color_999999)
                }
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over protocol3 when it is
            // appended right after.
            builder.append(protocol_2, spannable2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val protocol3 = context.getString(R.string.protocol_3)
            val spannable3 = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Same click-time check as above, but for Api.privacy_policy.
                    if (Api.privacy_policy != null) {
                        context.startActivity(
                            WebActivity.buildIntentWithoutFlag(
                                context,
                                Api.privacy_policy
                            )
                        )
                    } else {
                        ToastUtil.show("未获取到链接，请稍后尝试")
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, R.color.color_999999)
                }
            }
            builder.append(protocol3, spannable3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            return builder
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login2)
        // codeViewModel is lateinit, so it is assigned here before the observers and the dialog
        // callback can use it.
        codeViewModel = obtainViewModel(ValidateCodeViewModel::class.java)
        codeViewModel.showImageCodeFlag.observe(this, Observer {
            // Only true opens the dialog; a false value is ignored.
            if (it) {
                showImageCodeDialog()
            }
        })
        // The emitted value is not checked, so any emission counts as a login. setResult comes
        // before finish so a caller using startActivityForResult receives RESULT_OK.
        codeViewModel.loginSuccessFlag.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show()
            finish()
        })

        val viewModel = ViewModelProviders
            .of(this)
            .get(MyProtocolViewModel::class.java)

        viewModel.content.observe(this, Observer { })


    }


    private fun showImageCodeDialog() {
        val dialog = ImageCodeDialog(this)
        // The callback argument is the code typed into the dialog. The phone number is read when
        // confirm is tapped, and if it is null no code is requested.
        dialog.onConfirmClickListener = {
            codeViewModel.phoneNum.value?.let { phone ->
                codeViewModel.getValidateCode(phone, it)
            }
        }
        dialog.show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns whatever the nav controller's navigateUp reports, which is false when there is
        // nothing to go up to.
        return findNavController(R.id.login_host_fragment).navigateUp()
    }
}
