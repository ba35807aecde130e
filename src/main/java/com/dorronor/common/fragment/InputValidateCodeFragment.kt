/*
 * Screen where the user enters a code sent to a phone number, then either logs in with it or binds
 * a WeChat account, depending on the type string passed through buildArgs. The code view model is
 * obtained through the activity and supplies the phone number, international code, countdown and
 * WeChat auth info. The login view model is obtained through the fragment. onActivityCreated marks
 * the code window open, registers observers and then wires the click handlers. onDestroy clears
 * that flag, and a successful login is reported back through markLoginSuccess.
 */
package com.dorronor.common.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.common.widget.VerifyCodeView
import com.dorronor.waimai.R

class InputValidateCodeFragment : Fragment() {

    companion object {
        /**
         * These are the only two values the input-finish callback acts on; any other type, or a
         * missing one, makes a completed code do nothing.
         */
        const val TYPE_VALIDATE_CODE_LOGIN: String = "validateCodeLogin"
        const val TYPE_WECHAT_BIND: String = "weChatBind"
        private const val ARGS_KEY_TYPE: String = "type"

        /**
         * Callers put this bundle into the fragment's arguments, and the type is read back under
         * the private key when a code is completed.
         */
        fun buildArgs(type: String): Bundle = Bundle().also {
            it.putString(ARGS_KEY_TYPE, type)
        }
    }


    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_input_validate_code, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loginViewModel = obtainViewModel(LoginViewModel::class.java)
        codeViewModel = requireActivity().obtainViewModel(ValidateCodeViewModel::class.java)
        // Set to true here and reset in onDestroy, so the flag is true for as long as this
        // fragment exists.
        codeViewModel.inputCodeWindow = true

        // Observers use viewLifecycleOwner, which exists only once the view has been created, so
        // they are registered here rather than earlier.
        initObserver()
        initView()

    }


    override fun onDestroy() {
        super.onDestroy()
        codeViewModel.inputCodeWindow = false
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvRetry).setOnClickListener {
            // A retry tap is ignored while no phone number is set.
            val phone = codeViewModel.phoneNum.value ?: return@setOnClickListener
            codeViewModel.getValidateCode(phone)
        }
        requireView().findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            (it.context as? Activity)?.finish()
        }
        requireView().findViewById<VerifyCodeView>(R.id.vcvCode)
            .setInputFinishCallback { code: String ->
                when (arguments?.getString(ARGS_KEY_TYPE)) {
                    TYPE_VALIDATE_CODE_LOGIN -> {
                        loginViewModel.loginByValidateCode(
                            codeViewModel.phoneNum.value!!,
                            code,
                            context
                        )
                    }
                    // Binding needs both the WeChat auth info and a non-empty phone; otherwise the
                    // entered code is dropped without feedback.
                    TYPE_WECHAT_BIND -> {
                        val wxInfo = codeViewModel.weChatAuthInfo
                        val phone = codeViewModel.phoneNum.value
                        if (wxInfo != null && !TextUtils.isEmpty(phone)) {
                            loginViewModel.bindWeChat(wxInfo, phone!!, code, context)
                        }
                    }
                }

            }
    }

    private fun initObserver() {
        codeViewModel.phoneNum.observe(viewLifecycleOwner) {
            // Falls back to +86 when no international code is set. For example, a phone value with
            // no code gives a tip formatted with +86 and that phone.
            val interCode =
                codeViewModel.internationalCode.value ?: "+86"
            val phone = it
            requireView().findViewById<TextView>(R.id.tvTip)
                .text = getString(R.string.validate_tip_format, interCode, phone)
        }
        codeViewModel.countDownResult.observe(viewLifecycleOwner) {
            // Retry is enabled only when the countdown is zero or below. For example, 30 disables
            // it and shows the countdown text with 30, while 0 enables it and shows the retry
            // label.
            requireView().findViewById<TextView>(R.id.tvRetry).isEnabled = it <= 0
            if (it > 0) {
                requireView().findViewById<TextView>(R.id.tvRetry).text =
                    getString(R.string.countdown_tip_format, it)
            } else {
                requireView().findViewById<TextView>(R.id.tvRetry)
                    .setText(R.string.重新获取)
            }
        }

        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner) {
            // Only true is passed on to the code view model; false emissions are ignored.
            if (!it) return@observe
            codeViewModel.markLoginSuccess()

        }
    }

}
