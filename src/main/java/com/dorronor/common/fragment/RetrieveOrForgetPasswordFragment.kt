/*
 * Runs one screen for setting a new password, in one of two modes chosen by the "type" argument
 * that buildArgs writes. In modify mode the phone number comes from codeViewModel.phoneNum, so the
 * user types only the code and the new password; in forget mode the user also types the phone
 * number. Text watchers on the three inputs recompute the confirm button's enabled state on every
 * edit, and the send-code button asks codeViewModel for a code. LiveData observers drive the
 * countdown label and react to the two result flags from loginViewModel. onActivityCreated must
 * assign both lateinit view models before initObserver and initView use them.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R

class RetrieveOrForgetPasswordFragment : Fragment() {
    companion object {
        const val TYPE_FORGET_PASSWORD = "forgetPassword"
        const val TYPE_MODIFY_PASSWORD = "modifyPassword"
        private const val ARG_KEY_TYPE = "type"
        /**
         * Wraps the mode in an argument Bundle; initView treats only TYPE_MODIFY_PASSWORD as
         * modify mode, so any other value gives forget mode.
         */
        fun buildArgs(type: String): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_KEY_TYPE, type)
            return bundle
        }
    }

    /**
     * Assigned once in initView and then read by every click listener, by changeButtonState and by
     * the visibility setup to pick between the two modes.
     */
    private var isModifyType = false
    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_retrieve_or_forget_password, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity()
        // Obtained through the activity, unlike loginViewModel, which is obtained through this
        // fragment.
        codeViewModel = activity.obtainViewModel(ValidateCodeViewModel::class.java)
        loginViewModel = this.obtainViewModel(LoginViewModel::class.java)
        // Both calls read the lateinit view models, so they must follow the two assignments above.
        initObserver()
        initView()
    }

    private fun initView() {
        // Example: buildArgs(TYPE_FORGET_PASSWORD) gives false, and missing arguments give null,
        // which also compares false.
        isModifyType = arguments?.getString(ARG_KEY_TYPE) == TYPE_MODIFY_PASSWORD
        var title = R.string.retrieve_password
        if (!isModifyType) {
            title = R.string.forget_password
        }
        requireView().findViewById<TextView>(R.id.title_tv).setText(title)
        // Modify mode shows the phone-number tip and hides groupForget; forget mode does the
        // reverse.
        requireView().findViewById<TextView>(R.id.tvPhoneNumTip).apply {
            visibility = if (isModifyType) View.VISIBLE else View.GONE
        }
        requireView().findViewById<Group>(R.id.groupForget).apply {
            visibility = if (isModifyType) View.GONE else View.VISIBLE
        }
        requireView().findViewById<EditText>(R.id.etPhoneNum)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The clear icon shows only while the field holds text, and INVISIBLE keeps
                    // its layout space; each edit then rechecks the confirm button.
                    requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum).visibility = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etPhoneNum).text)) View.INVISIBLE else View.VISIBLE

                    changeButtonState()
                }
            })
        requireView().findViewById<EditText>(R.id.etValidateCode)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<ImageView>(R.id.ivCleanCode).visibility = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etValidateCode).text)) View.INVISIBLE else View.VISIBLE
                    changeButtonState()
                }
            })
        requireView().findViewById<EditText>(R.id.etPasswordWord)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    requireView().findViewById<ImageView>(R.id.ivCleanPassword).visibility = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etPasswordWord).text)) View.INVISIBLE else View.VISIBLE

                    changeButtonState()
                }
            })
        requireView().findViewById<ImageView>(R.id.ivShowPassword).setOnClickListener {
            // The view's tag holds the reveal state; a null tag on the first tap counts as false,
            // so the first tap reveals the password and shows the hidden-eye icon.
            val enable = it.tag as? Boolean ?: false
            it.tag = !enable
            if (!enable) {
                (it as ImageView).setImageResource(R.mipmap.icon_eyes_hidden)
                requireView().findViewById<EditText>(R.id.etPasswordWord).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                (it as ImageView).setImageResource(R.mipmap.icon_eyes_show)
                requireView().findViewById<EditText>(R.id.etPasswordWord).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
            // After the transformation changes, this moves the cursor back to the end of the text.
            if (requireView().findViewById<EditText>(R.id.etPasswordWord).text != null) {
                requireView().findViewById<EditText>(R.id.etPasswordWord).setSelection(
                    requireView().findViewById<EditText>(R.id.etPasswordWord).text.length
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Modify mode sends only the code and password, with no phone number from this screen.
            // Forget mode also sends the typed phone number. The context passed is the fragment's
            // nullable context.
            if (isModifyType) {
                loginViewModel.retrievePassword(
                    requireView().findViewById<EditText>(R.id.etValidateCode).text.toString(),
                    requireView().findViewById<EditText>(R.id.etPasswordWord).text.toString(),
                    context
                )
            } else {
                loginViewModel.forgetPassword(
                    requireView().findViewById<EditText>(R.id.etPhoneNum).text.toString(),
                    requireView().findViewById<EditText>(R.id.etValidateCode).text.toString(),
                    requireView().findViewById<EditText>(R.id.etPasswordWord).text.toString(),
                    context
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tvSendCode).setOnClickListener {
            if (isModifyType) {
                // Nothing is requested while phoneNum holds no value.
                codeViewModel.phoneNum.value?.let {
                    codeViewModel.getValidateCode(it)
                }
            } else {
                // Forget mode requests a code only when the typed number has at least 11
                // characters; shorter input silently does nothing, so a 10-character entry is
                // ignored.
                if (requireView().findViewById<EditText>(R.id.etPhoneNum).text == null || requireView().findViewById<EditText>(R.id.etPhoneNum).text.length < 11) {
                } else {
                    codeViewModel.getValidateCode(requireView().findViewById<EditText>(R.id.etPhoneNum).text.toString())
                }
            }

        }
        requireView().findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            // Modify mode closes the whole activity, while forget mode pops back through the
            // navigation graph.
            if (isModifyType) {
                activity?.finish()
            } else {
                Navigation.findNavController(it).navigateUp()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivCleanCode).setOnClickListener {
            // Clearing the text fires this field's TextWatcher, which hides the clear icon and
            // rechecks the confirm button; the two listeners below work the same way.
            requireView().findViewById<EditText>(R.id.etValidateCode).setText(null)
        }
        requireView().findViewById<ImageView>(R.id.ivCleanPassword).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etPasswordWord).setText(null)
        }
        requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etPhoneNum).setText(null)
        }
    }

    private fun changeButtonState() {
        val phone = requireView().findViewById<EditText>(R.id.etPhoneNum).text ?: ""
        val code = requireView().findViewById<EditText>(R.id.etValidateCode).text ?: ""
        val password = requireView().findViewById<EditText>(R.id.etPasswordWord).text ?: ""
        // Enabled only when the phone has at least 11 characters (a check that modify mode skips)
        // and both the password and the code have at least 6. Example: in modify mode, code
        // "123456" with a 5-character password stays disabled.
        requireView().findViewById<TextView>(R.id.tvConfirm).isEnabled = (isModifyType || phone.length
            ?: 0 >= 11) && password.length ?: 0 >= 6 && code.length ?: 0 >= 6
    }

    private fun initObserver() {
        // Shows the international code with a leading "+".
        codeViewModel.internationalCode.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                requireView().findViewById<TextView>(R.id.tvInternationalCode).text = "+${t}"
            }
        })
        codeViewModel.phoneNum.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // Falls back to "86" when no international code has been set, and fills both
                // values into the tip format.
                val internationCode = codeViewModel.internationalCode.value ?: "86"
                requireView().findViewById<TextView>(R.id.tvPhoneNumTip).text = getString(
                    R.string.validate_tip_format2,
                    internationCode, t
                )
            }
        })
        codeViewModel.countDownResult.observe(this, object : Observer<Long> {
            override fun onChanged(t: Long?) {
                requireView().findViewById<TextView>(R.id.tvSendCode)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color_code_selector))
                // The button is enabled only when the countdown is null, zero or negative. A
                // positive value such as 42 is shown through countdown_tip_format, and otherwise
                // the label switches to the other string resource.
                requireView().findViewById<TextView>(R.id.tvSendCode).isEnabled = (t ?: 0L) <= 0L
                if ((t ?: 0L) > 0L) {
                    requireView().findViewById<TextView>(R.id.tvSendCode).text =
                        getString(R.string.countdown_tip_format, t)
                } else {
                    requireView().findViewById<TextView>(R.id.tvSendCode).setText(R.string.重新获取)
                }
            }
        })
        loginViewModel.forgetPasswordFlag.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Any posted value, false included, navigates up. The let skips navigation when
                // the fragment no longer has a view.
                view?.let {
                    Navigation.findNavController(it).navigateUp()
                }
            }
        })
        loginViewModel.modifyPasswordSuccessFlag.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Any posted value, false included, finishes the activity and then starts the
                // intent from Utils.getLoginIntent.
                activity?.finish()
                startActivity(Utils.getLoginIntent(context))
            }
        })
    }

}
