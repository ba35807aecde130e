/*
 * The phone step of binding. The ValidateCodeViewModel is taken from the activity, so this screen
 * and the code screen share one instance. getValidateCode sends the code for the typed number,
 * internationalCode fills the prefix view, and sendSmsSuccessFlag triggers the move to the code
 * screen.
 */
package com.dorronor.common.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R

/**
 * The phone step of binding a WeChat account: the phone gets an SMS code, which is then entered
 * on the code screen in its WeChat-bind mode.
 */
class WeChatBindPhoneFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_we_chat_bind_phone, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val codeViewModel = requireActivity().obtainViewModel(ValidateCodeViewModel::class.java)
        val etPhoneNum = view.findViewById<EditText>(R.id.etPhoneNum)
        val tvGetValidateCode = view.findViewById<TextView>(R.id.tvGetValidateCode)
        // Back goes up the navigation graph instead of finishing the activity.
        view.findViewById<View>(R.id.ivBack).setOnClickListener { Navigation.findNavController(it).navigateUp() }
        // The button unlocks at 11 characters or more, so 10 keeps it disabled. The check runs
        // only on edits, so until the first change the button keeps its state from the layout.
        etPhoneNum.doAfterTextChanged { tvGetValidateCode.isEnabled = (it?.length ?: 0) >= 11 }
        tvGetValidateCode.setOnClickListener { codeViewModel.getValidateCode(etPhoneNum.text.toString()) }
        // The observers use viewLifecycleOwner, so they stop with the view and are added again on
        // each onViewCreated.
        codeViewModel.internationalCode.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tvInternationalCode).text = "+$it"
        }
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner) {
            if (it && !codeViewModel.inputCodeWindow) {
                Navigation.findNavController(view).navigate(
                    R.id.action_input_bind_code,
                    InputValidateCodeFragment.buildArgs(InputValidateCodeFragment.TYPE_WECHAT_BIND)
                )
                // LiveData hands its last value to each new observer. Resetting the flag to false
                // stops a recreated view from seeing a stale true and navigating a second time.
                codeViewModel.sendSmsSuccessFlag.value = false
            }
        }
    }
}
