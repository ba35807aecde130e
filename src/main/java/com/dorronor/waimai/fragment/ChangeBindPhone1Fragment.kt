/*
 * Runs the first step of changing the bound phone number. The user types a new number, and the
 * next-step button becomes enabled once it has at least 11 characters. Tapping the button asks a
 * ValidateCodeViewModel, obtained through the hosting activity, to send a validation code for that
 * number. When the model's sendSmsSuccessFlag turns true, the fragment navigates to the next step
 * and resets the flag. The button's listener uses codeViewModel, which is assigned in
 * onActivityCreated, after initView has run; this works because clicks only come later.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import com.dorronor.common.model.Data
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.fragment_change_bind_phone1.view.*

class ChangeBindPhone1Fragment : Fragment() {
    // Assigned in onActivityCreated; any access before that throws.
    private lateinit var codeViewModel: ValidateCodeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_bind_phone1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        codeViewModel = requireActivity().obtainViewModel(ValidateCodeViewModel::class.java)
        initObserver()
    }

    private fun initObserver() {
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again with the new view.
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(flag: Boolean) {
                if (flag) {
                    //跳转到下一步
                    val nav = view?.let { Navigation.findNavController(it) }
                    // nav is null when the view is already gone, and in that case the flag is left
                    // unchanged.
                    if (nav != null) {
                        nav.navigate(R.id.action_next_step)
                        // Resetting the flag matters because LiveData hands its latest value to
                        // new observers; a stale true would otherwise trigger navigation again
                        // when this screen comes back.
                        codeViewModel.sendSmsSuccessFlag.value = false
                    }
                }

            }

        })
        codeViewModel.servicePhone.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(phone: String?) {
                // The shown number is what the click listener later passes to Utils.platformPhone.
                requireView().tvServicePhone.text = phone
            }

        })
    }

    private fun initView() {
        requireView().etNewPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // INVISIBLE keeps the clear icon's space in the layout while it is hidden.
                requireView().ivClean.visibility = if (TextUtils.isEmpty(s)) View.INVISIBLE else View.VISIBLE
                // A null text counts as length 0, so 10 characters keep the button disabled and 11
                // enable it.
                requireView().tvNextStep.isEnabled = (s?.length ?: 0) >= 11
            }

        })
        requireView().ivClean.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text fires onTextChanged, which hides the clear icon and disables
                // the button.
                requireView().etNewPhone.setText(null)
            }

        })
        requireView().tvServicePhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.platformPhone(context, requireView().tvServicePhone.text.toString())
            }

        })
        //获取当前的用户手机号
        val userData = Hawk.get<Data>("user")
        // If no user is stored, the safe call turns currentPhone into null instead of throwing.
        val currentPhone = userData?.mobile

        requireView().tvCurrentPhone.text = getString(R.string.current_phone_format, currentPhone)
        requireView().tvNextStep.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sends the field's raw text; the outcome arrives through the sendSmsSuccessFlag
                // observer.
                codeViewModel.getValidateCode(
                    requireView().etNewPhone.text.toString()
                )
            }

        })
    }

}
