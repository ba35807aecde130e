/*
 * Runs a phone-and-password login screen inside a navigation graph, with WeChat sign-in as a
 * second path. onActivityCreated obtains ValidateCodeViewModel through the activity and
 * LoginViewModel through the fragment, then wires observers and view listeners. Text watchers
 * decide when the login button is enabled, and both login paths first require the policy checkbox
 * to be ticked. A WeChat authorization result is copied into a WeChatLoginBean, stored on
 * codeViewModel and passed to loginByWeChat. LiveData flags from loginViewModel then either report
 * success to codeViewModel or open the WeChat bind screen.
 */
package com.dorronor.common.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.fragment_account_login.*

class AccountLoginFragment : Fragment() {
    // Obtained from the activity rather than the fragment, so it is the object that later holds
    // the WeChat auth info and the login-success mark.
    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_login, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models must be assigned before initObserver and initView, because both methods
        // dereference these lateinit fields.
        codeViewModel = activity!!.obtainViewModel(ValidateCodeViewModel::class.java)
        loginViewModel = obtainViewModel(LoginViewModel::class.java)
        initObserver()
        initView()
    }

    private fun checkPolicy(): Boolean {
        // Both login buttons call this first, and it returns false while the agreement box is
        // unticked, so no login request starts until the box is ticked.
        if (!tvProtocol.isChecked) {
            Toast.makeText(context!!, "请先同意《用户政策》和《隐私协议》", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun initView() {
        ivBack.setOnClickListener {
            activity?.finish()
        }
        tvValidateCodeLogin.setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        etPhoneNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The elvis binds tighter than >=, so a null text counts as length 0. This watcher
                // only needs the password to be non-empty, while the password watcher below also
                // requires at least 6 characters.
                tvLogin.isEnabled = etPhoneNum.text?.length ?: 0 >= 11 && !TextUtils.isEmpty(etPasswordWord.text)
                ivCleanPhoneNum.visibility =
                    if (etPhoneNum.text?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
            }
        })
        etPasswordWord.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phoneNum = etPhoneNum.text
                val password = etPasswordWord.text
                // Example: an 11-digit number with a 5-character password leaves the button
                // disabled, and a sixth character enables it.
                tvLogin.isEnabled = phoneNum?.length ?: 0 >= 11
                        && !TextUtils.isEmpty(password)
                        && password?.length ?: 0 >= 6
                ivCleanPassword.visibility =
                    if (TextUtils.isEmpty(etPasswordWord.text)) View.INVISIBLE else View.VISIBLE
            }
        })
        ivCleanPhoneNum.setOnClickListener {
            // Clearing the text fires the watcher above, which hides this clear icon and
            // re-evaluates the login button.
            etPhoneNum.setText(null)
        }
        ivCleanPassword.setOnClickListener {
            etPasswordWord.setText(null)
        }
        tvLogin.setOnClickListener {
            if (!checkPolicy()) {
                return@setOnClickListener
            }
            // The raw field text is sent without further checks here, so the enabled state of
            // tvLogin is the only length gate.
            loginViewModel.loginByAccount(
                etPhoneNum.text.toString(),
                etPasswordWord.text.toString(),
                context
            )
        }
        // The view tag remembers whether the password is currently shown in plain text
        ivShowPassword.setOnClickListener {
            // First click: there is no tag yet, so it reads false and is stored as true. The
            // password then shows in plain text and the icon switches to its hidden variant, and
            // the next click reverses this.
            val hidePassword = (it.tag as? Boolean) ?: false
            it.tag = !hidePassword
            if (!hidePassword) {
                etPasswordWord.transformationMethod = HideReturnsTransformationMethod.getInstance()
                (it as ImageView).setImageResource(R.mipmap.icon_eyes_hidden)
            } else {
                (it as ImageView).setImageResource(R.mipmap.icon_eyes_show)
                etPasswordWord.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor to the end of the text after the display mode changes.
            if (etPasswordWord.text != null) etPasswordWord.setSelection(etPasswordWord.text.length)
        }
        // The view tag holds the last click time; clicks within 500 ms are ignored
        ivWechat.setOnClickListener {
            if (!checkPolicy()) {
                return@setOnClickListener
            }
            // The -500 default makes the first click always pass. Example: clicks at t and t+300
            // ms produce one auth call, while a click at t+600 ms starts another.
            val time = (it.tag as? Long) ?: -500L
            if (System.currentTimeMillis() - time > 500) {
                it.tag = System.currentTimeMillis()
                doWeChatLogin()
            }
        }
        tvForgetPassword.setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_forget_password)
        }
        tvProtocol.text = Login2Activity.getProtocolStr(context!!)
        tvProtocol.movementMethod = LinkMovementMethod.getInstance();
        tvProtocol.setHighlightColor(Color.TRANSPARENT);
    }

    private fun doWeChatLogin() {
        activity?.run {
            loginViewModel.doWeChatAuth(this, object : UMAuthListener {
                override fun onComplete(
                    p0: SHARE_MEDIA?,
                    p1: Int,
                    p2: MutableMap<String, String>?
                ) {
                    // Closes the progress dialog that onStart opened. When the result map is null,
                    // nothing else happens.
                    ProgressDialogUtil.dismiss(context)
                    if (p2 != null) {
                        val weChatLoginBean = WeChatLoginBean()
                        weChatLoginBean.openid = p2["openid"]
                        weChatLoginBean.unionid = p2["unionid"]
                        weChatLoginBean.name = p2["name"]
                        weChatLoginBean.imageUrl = p2["profile_image_url"]
                        // Stored before the login call so the needWeChatBindFlag observer can find
                        // it and only navigate to binding when it is non-null.
                        codeViewModel.weChatAuthInfo = weChatLoginBean
                        loginViewModel.loginByWeChat(weChatLoginBean, context)
                    }
                }

                override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                    ProgressDialogUtil.dismiss(context)
                    // The fragment is qualified explicitly because inside activity?.run the
                    // receiver is the activity.
                    ToastUtil.show(this@AccountLoginFragment.getString(R.string.授权取消))
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(this@AccountLoginFragment.getString(R.string.授权失败))
                    p2?.printStackTrace()
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                    ProgressDialogUtil.showProgressDialog(context)
                }

            })
        }
    }

    private fun initObserver() {
        // Example: a code of 86 is shown as "+86".
        codeViewModel.internationalCode.observe(viewLifecycleOwner, Observer { code ->
            tvInternationalCode.text = "+$code"
        })
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner, Observer {
            codeViewModel.markLoginSuccess()
        })
        loginViewModel.needWeChatBindFlag.observe(viewLifecycleOwner, Observer { needBind ->
            view?.run {
                if (needBind) {
                    if (codeViewModel.weChatAuthInfo != null) {
                        Navigation.findNavController(this)
                            .navigate(R.id.action_we_chat_bind2)
                    }
                    // Resetting to false makes later deliveries of this LiveData value no-ops,
                    // because LiveData re-sends its last value to new observers and would
                    // otherwise repeat the navigation. Navigation itself is skipped when no auth
                    // info was stored, but the flag is still reset.
                    loginViewModel.needWeChatBindFlag.value = false
                }
            }
        })
    }


}
