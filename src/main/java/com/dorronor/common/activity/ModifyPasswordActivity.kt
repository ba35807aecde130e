/*
 * Password-change screen. It seeds ValidateCodeViewModel's phone number from the user stored in
 * Hawk under "user". It then hosts RetrieveOrForgetPasswordFragment in "modifyPassword" mode and
 * handles the image-code dialog the same way as login.
 */
package com.dorronor.common.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dorronor.common.dialog.ImageCodeDialog
import com.dorronor.common.fragment.RetrieveOrForgetPasswordFragment
import com.dorronor.common.model.Data
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.orhanobut.hawk.Hawk

//修改登录密码
class ModifyPasswordActivity : AppCompatActivity() {

    private lateinit var codeViewModel: ValidateCodeViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)

        codeViewModel = obtainViewModel(ValidateCodeViewModel::class.java)
        codeViewModel.showImageCodeFlag.observe(this, Observer {
            if (it) {
                showImageCodeDialog()
            }
        })

        val data = Hawk.get<Data?>("user")
        // With no stored user this sets null, and confirming the image-code dialog then requests
        // nothing.
        codeViewModel.phoneNum.value = data?.mobile

        val args = RetrieveOrForgetPasswordFragment.buildArgs("modifyPassword")
        val fragment = RetrieveOrForgetPasswordFragment().apply {
            arguments = args
        }

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fm_container, fragment)
            // The fragment is attached synchronously, after phoneNum has already been set.
            commitNow()
        }
    }

    private fun showImageCodeDialog() {
        val dialog = ImageCodeDialog(this)
        dialog.onConfirmClickListener = {
            codeViewModel.phoneNum.value?.let { phone ->
                codeViewModel.getValidateCode(phone, it)
            }
        }
        dialog.show()
    }


}
