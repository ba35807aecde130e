/*
 * Hosts a navigation graph in bind_host_fragment for changing the bound phone number, with
 * verification-code state kept in a ValidateCodeViewModel. The activity copies the launch intent's
 * servicePhone into that ViewModel. When the ViewModel raises showImageCodeFlag, the activity
 * shows an image-code dialog. The confirmed image code, together with the ViewModel's phoneNum, is
 * passed to getValidateCode.
 */
package com.dorronor.waimai.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.dorronor.common.dialog.ImageCodeDialog
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import kotlin.jvm.JvmStatic

class ChangeBindPhoneActivity : AppCompatActivity() {
    companion object {
        private const val INTENT_PARAM_SERVICE_PHONE = "servicePhone"

        @JvmStatic
        fun buildIntent(context: Context, servicePhone: String?): Intent {
            val intent = Intent(context, ChangeBindPhoneActivity::class.java)
            intent.putExtra(INTENT_PARAM_SERVICE_PHONE, servicePhone)
            return intent
        }
    }

    private lateinit var codeViewModel: ValidateCodeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_bind_phone)
        codeViewModel = obtainViewModel(ValidateCodeViewModel::class.java)
        val sp = intent.getStringExtra(INTENT_PARAM_SERVICE_PHONE)
        // A null extra leaves any existing servicePhone value unchanged.
        sp?.let {
            codeViewModel.servicePhone.value = it
        }
        codeViewModel.showImageCodeFlag.observe(this, Observer {
            // Each true emission opens a new dialog, and false is ignored.
            if (it) {
                showImageCodeDialog()
            }
        })
        findViewById<TextView>(R.id.title_tv).setText(R.string.换绑手机号)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            // navigateUp returns false at the graph's start destination, and in that case the
            // activity itself is closed.
            val result = findNavController(R.id.bind_host_fragment).navigateUp()
            if (!result) {
                finish()
            }
            Log.e("TAG", "reuslt:$result")
        }
    }

    private fun showImageCodeDialog() {
        val dialog = ImageCodeDialog(this)
        dialog.onConfirmClickListener = { imageCode ->
            codeViewModel.phoneNum.value?.let {
                codeViewModel.getValidateCode(it, imageCode)
            }
        }
        dialog.show()
    }

    /**
     * The action bar's up action goes through the nav graph, returning its navigateUp result.
     */
    override fun onSupportNavigateUp(): Boolean {
        val result = findNavController(R.id.bind_host_fragment).navigateUp()
        Log.e("TAG", "result2:$result")
        return result
    }
}
