/*
 * Handles the second step of changing the bound phone. The user enters the validation code sent to
 * the new number shown on screen and submits it. initView wires the views from onViewCreated, then
 * onActivityCreated obtains both view models and initObserver binds their LiveData to the views.
 * ValidateCodeViewModel supplies the new number, the service phone and the resend countdown.
 * LoginViewModel performs the change and signals completion, after which the session is cleared
 * and the activity finishes with RESULT_OK.
 */
package com.dorronor.waimai.fragment

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk

class ChangeBindPhone2Fragment : Fragment() {
    /**
     * Requested with the host activity passed to obtainViewModel, unlike loginViewModel, which is
     * requested with this fragment.
     */
    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_bind_phone2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs from onViewCreated, before the view models are assigned; the listeners read them only
     * when clicked, after onActivityCreated has set them.
     */
    private fun initView() {
        requireView().findViewById<EditText>(R.id.etValidateCode).addTextChangedListener(object :
            TextWatcher {
            // Each edit recomputes both states from the whole text: empty text hides the clear
            // icon, and submit needs at least six characters, so 5 characters leave it disabled
            // and 6 enable it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<ImageView>(R.id.ivClean)
                    .setVisibility(if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tvSubmit)
                    .setEnabled(s != null && s.length >= 6)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        requireView().findViewById<ImageView>(R.id.ivClean).setOnClickListener(
            object:View.OnClickListener{
                override fun onClick(view: View?) {
                    // Setting null empties the field, which fires onTextChanged and so hides this
                    // icon and disables submit again.
                    requireView().findViewById<EditText>(R.id.etValidateCode)
                        .setText(null)
                }
            }
        )
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // Sends the number displayed in tvNewPhone, which the phoneNum observer fills,
                // together with the typed code.
                loginViewModel.changeBindPhone(
                    requireView().findViewById<TextView>(R.id.tvNewPhone).text.toString(),
                    requireView().findViewById<EditText>(R.id.etValidateCode).text.toString()
                )
            }
        })
        requireView().findViewById<TextView>(R.id.tvRetry).setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                // Requests a new code for the same displayed number; the countdown observer then
                // disables this button while time remains.
                codeViewModel.getValidateCode(requireView().findViewById<TextView>(R.id.tvNewPhone).text.toString())
            }
        })
    }

    /**
     * Assigns the lateinit view models before initObserver dereferences them; activity!! requires
     * the fragment to be attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity!!
        codeViewModel = obtainViewModel(activity, ValidateCodeViewModel::class.java)
        loginViewModel= obtainViewModel(this, LoginViewModel::class.java)
        initObserver()
    }

    private fun initObserver() {
        codeViewModel.phoneNum.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String?) {
                requireView().findViewById<TextView>(R.id.tvNewPhone).text = it
            }
        })
        codeViewModel.servicePhone.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(it: String?) {
                requireView().findViewById<TextView>(R.id.tvServicePhone).text = it
            }
        })
        // A positive remaining count, such as 42, disables retry and shows the count through the
        // countdown format; zero or less re-enables it with the plain retry label.
        codeViewModel.countDownResult.observe(viewLifecycleOwner, object : Observer<Long> {
            override fun onChanged(it: Long?) {
                requireView().findViewById<TextView>(R.id.tvRetry).setEnabled(it!! <= 0L)
                if (it!! > 0L) {
                    requireView().findViewById<TextView>(R.id.tvRetry).text =
                        getString(R.string.countdown_tip_format, it)
                } else {
                    requireView().findViewById<TextView>(R.id.tvRetry).setText(R.string.重新获取)
                }
            }
        })

        // The emitted value is not inspected, so any emission clears the stored token and cached
        // user and closes the activity with RESULT_OK for the caller.
        loginViewModel.changeBindPhoneFlag.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                Api.TOKEN = null
                Hawk.put("user", null)
                activity?.apply {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })

        // Passes the currently displayed service number, set by the servicePhone observer, to
        // Utils.platformPhone.
        requireView().findViewById<TextView>(R.id.tvServicePhone).setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                Utils.platformPhone(
                    context,
                    requireView().findViewById<TextView>(R.id.tvServicePhone).text.toString()
                )
            }
        })
    }
}
