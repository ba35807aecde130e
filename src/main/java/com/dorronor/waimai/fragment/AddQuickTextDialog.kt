/*
 * A full-screen dialog fragment where the user types a quick phrase, then confirms or cancels.
 * onCreateView sizes the dialog window to match its parent and sets the BottomSheetDialog
 * animation style before inflating the layout. It then wires the two buttons: add passes the
 * trimmed text to onAddQuickTextListener and clears the field while the dialog stays open, and
 * cancel dismisses it. The optional param1 and param2 travel through the fragment arguments set by
 * newInstance and are read back in onCreate.
 */
package com.dorronor.waimai.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorronor.waimai.R
import kotlin.Unit
import kotlin.jvm.JvmStatic

/**
 * 添加快捷语弹框
 *
 */
class AddQuickTextDialog : DialogFragment() {
    /**
     * Receives the trimmed text on every add tap, so it must be assigned before the add button is
     * tapped.
     */
    lateinit var onAddQuickTextListener: (tv_content: String) -> Unit
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen)
        // Fragment arguments survive re-creation of the fragment, which is why the values are read
        // from here rather than passed as constructor fields.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        val log: (msg: String) -> Unit = { msg -> Log.d("jyw", msg) }
    }

    @SuppressLint("ResourceType")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.BottomSheetDialog
        window.attributes = lp

        val view: View = inflater.inflate(R.layout.add_quicktext_dialogview, container, false)
        val et_content: EditText = view.findViewById(R.id.et_content)
        val tv_add: TextView = view.findViewById(R.id.tv_add)
        val tv_cancel: TextView = view.findViewById(R.id.tv_cancel)

        tv_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //点击了添加
                val content = et_content.text.toString().trim()
                if (onAddQuickTextListener != null) {
                    onAddQuickTextListener(content)
                }
                et_content.setText("")
            }

        })
        tv_cancel.setOnClickListener {
            //点击了取消
            this.dismiss()
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String? = null, param2: String? = null) =
            AddQuickTextDialog().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
