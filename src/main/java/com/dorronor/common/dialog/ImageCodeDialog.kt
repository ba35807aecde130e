/*
 * Asks for a verification code shown as an image fetched through OkGo, lets the user type what it
 * shows and passes that text to onConfirmClickListener. The image loads once in onCreate and again
 * each time it is tapped. Confirm refuses blank input with a toast and otherwise closes the
 * dialog.
 */
package com.dorronor.common.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.dorronor.common.utils.Api
import com.dorronor.waimai.R
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.BitmapCallback
import com.lzy.okgo.model.Response

class ImageCodeDialog(context: Context) : Dialog(context, R.style.Dialog) {

    var onConfirmClickListener: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_code_layout)
        val ivImage = findViewById<ImageView>(R.id.ivImage)
        requestImageCode(ivImage)

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            val etCode = findViewById<EditText>(R.id.etCode)
            if (TextUtils.isEmpty(etCode.text.toString())) {
                Toast.makeText(context, R.string.please_input_validate_code, Toast.LENGTH_SHORT).show()
            } else {
                // The text is passed on untrimmed, and input of only spaces passes the isEmpty
                // check above.
                onConfirmClickListener?.invoke(findViewById<EditText>(R.id.etCode).text.toString())
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            requestImageCode(it as ImageView)
        }
    }


    private fun requestImageCode(image: ImageView) {
        // POSTs to the base URL with the API parameter naming the verify call, tagged with the
        // context. Each call, including each tap on the image, starts a new request.
        OkGo.post<Bitmap>(Api.BASE_URL)
                .tag(context)
                .params("API", "magic/verify")
                .execute(object : BitmapCallback() {
                    // Only a successful response replaces the image; otherwise the previous image
                    // stays.
                    override fun onSuccess(response: Response<Bitmap>) {
                        image.setImageBitmap(response.body())
                    }
                })
    }
}
