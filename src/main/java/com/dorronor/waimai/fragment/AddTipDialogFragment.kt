/*
 * A full-screen dialog fragment that hosts an AddClockView for picking a reminder time and
 * weekdays. onCreateView applies the same window sizing and animation as the quick-text dialog,
 * inflates the layout and registers an OnActionListener on the clock view. Cancel only dismisses.
 * Finish logs the chosen hour, minute and weekday positions, passes the ClockBean to
 * onAddTipListener if it has been assigned, and then dismisses. newInstance stores the optional
 * param1 and param2 in the arguments, and onCreate reads them back.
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
import androidx.fragment.app.DialogFragment
import com.dorronor.waimai.R
import com.dorronor.waimai.widget.AddClockView
import kotlin.Unit
import kotlin.jvm.JvmStatic

/**
 * 添加tip弹框（闹钟）
 *
 */
class AddTipDialogFragment : DialogFragment() {
    /**
     * Must be set before "finish" is tapped, or the confirmed clock is not delivered.
     */
    lateinit var onAddTipListener: (tipClockData: AddClockView.ClockBean) -> Unit
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is created, for the no-title
        // full-screen style to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen)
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
        // Window settings are edited on the attributes object and then assigned back. Without that
        // assignment, the match-parent size and the animation would not reach the window.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.windowAnimations = R.style.BottomSheetDialog
        window.attributes = lp

        val view: View = inflater.inflate(R.layout.fragment_add_tip_dialog, container, false)
        val mAddClockView: AddClockView = view.findViewById(R.id.mAddClockView)
        mAddClockView.setOnActionListener(object : AddClockView.OnActionListener {
            override fun onCancelClicked() {
                //点击了取消
                Log.d("jyw", "点击了取消添加tip")

                this@AddTipDialogFragment.dismiss()
            }

            override fun onFinishClicked(tipClockData: AddClockView.ClockBean) {
                //点击了完成
                Log.d("jyw", "点击了完成添加tip")
                Log.d("jyw", "添加tip时间" + " == " + tipClockData.hour + ":" + tipClockData.minute)
                Log.d("jyw", "添加tip周几" + " == " + tipClockData.allSelectedWeekPosi)
                // Each finish delivers exactly one clock to the listener, if set, then closes the dialog.
                if (this@AddTipDialogFragment::onAddTipListener.isInitialized) {
                    onAddTipListener(tipClockData)
                }

                // Dismissal runs whether or not a listener was set, so every finish tap closes the
                // dialog.
                this@AddTipDialogFragment.dismiss()
            }

        })

        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String? = null, param2: String? = null) =
            AddTipDialogFragment().apply {
                // Both keys are written even when their values are null, and getString then
                // returns null for them in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
