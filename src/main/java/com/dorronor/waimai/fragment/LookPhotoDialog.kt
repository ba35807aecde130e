/*
 * Shows one image full screen in a dialog, taking its source from the first argument given to
 * newInstance. newInstance stores both arguments in a Bundle, and onCreate reads them back and
 * applies a no-title full-screen style. onCreateView then stretches the dialog window to the
 * screen before it inflates the layout and loads the image. Tapping the image or the back icon
 * dismisses the dialog.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorronor.common.utils.Utils
import com.dorronor.waimai.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * A simple [DialogFragment] subclass.
 * Use the [LookPhotoDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class LookPhotoDialog : DialogFragment() {

    private var param1: String? = null
    private var param2: String? = null
    lateinit var onAddQuickTextListener: (String) -> Unit
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before DialogFragment builds its dialog, which happens after onCreate,
        // so it cannot move to onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen)

        // arguments is null when the dialog is created without newInstance, and both fields then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        val logd: (String) -> Unit = { it:String -> Log.d("jyw", it) }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val dialog = dialog
        // DialogFragment creates its dialog before onCreateView when it is shown as a dialog, so
        // dialog and its window already exist at this point.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        // Clearing the decor padding and using MATCH_PARENT for width and height lets the content
        // reach every screen edge.
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        // windowAnimations takes a style resource that supplies the window's enter and exit
        // animations.
        layoutParams.windowAnimations = R.style.BottomSheetDialog
        window.attributes = layoutParams
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.look_photo_dialogview, container, false)
        val back_iv=view.findViewById<ImageView>(com.yimiaoss.waimai.R.id.back_iv)
        val title_tv=view.findViewById<TextView>(com.yimiaoss.waimai.R.id.title_tv)
        val iv_photo:ImageView=view.findViewById(R.id.iv_photo)

        // param1 is passed as the image source together with the target ImageView.
        Utils.LoadUrlImage(context,param1,iv_photo)
        iv_photo.setOnClickListener {
            dismiss()
        }
        back_iv.setOnClickListener {
            dismiss()
        }

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LookPhotoDialog.
         */
        @JvmStatic
        fun newInstance(param1: String? = null, param2: String? = null) =
            LookPhotoDialog().apply {
                // Keeping the values in the arguments Bundle lets them survive fragment
                // recreation, because onCreate reads them again from there.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
