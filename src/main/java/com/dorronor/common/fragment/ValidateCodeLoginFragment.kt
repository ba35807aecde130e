/*
 * Runs the SMS-code login screen, offering phone-number entry with a get-code button, WeChat login
 * and a one-tap carrier-verification dialog. onActivityCreated obtains the two view models,
 * registers LiveData observers and only then builds the view, because the click handlers and
 * observers both use those models. Results come back through LiveData rather than return values: a
 * sent SMS opens the code-input screen, a login result is passed to codeViewModel, and a bind
 * request opens the WeChat bind screen. The one-tap dialog opens by itself the first time the view
 * is built if verification is available. Every login action is blocked until the policy checkbox
 * is ticked.
 */
package com.dorronor.common.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener

import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 *  验证码登录
 * */
class ValidateCodeLoginFragment : Fragment() {

    /**
     * Lives on the fragment instance, not the view, so the one-tap dialog opens by itself only
     * once even when initView runs again for a rebuilt view.
     */
    private var haveShowLoginDialog: Boolean = false
    /**
     * Assigned in onActivityCreated before initObserver and initView, so any handler that reads it
     * runs after it is set.
     */
    private lateinit var loginViewModel: LoginViewModel
    private lateinit var codeViewModel: ValidateCodeViewModel

    /**
     * Shorter screen side in pixels, whatever the orientation. initView sets it before it can call
     * loginAuth, and both dialog configs turn it into dp for their sizes.
     */
    private var winWidth = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Listeners are not attached here. initView does that later from onActivityCreated by
        // looking views up through requireView().
        return inflater.inflate(R.layout.fragment_validate_code_login, container, false)
    }

    private fun initView() {
        // Back closes the whole host activity rather than popping this fragment.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.ivWechat).setOnClickListener {
            if (!checkPolicy()) return@setOnClickListener
            // The view tag holds the time of the last accepted tap, which debounces taps to one
            // per 500 ms. With no tag the fallback -500 makes the difference larger than 500, so
            // the first tap always passes. A second tap 300 ms later gives 300 and is dropped.
            if (System.currentTimeMillis() - (it.tag as? Long ?: -500) > 500) {
                it.tag = System.currentTimeMillis()
                doWeChatLogin()
            }
        }

        requireView().findViewById<TextView>(R.id.tvAccountLogin)
            .setOnClickListener { Navigation.findNavController(it).navigate(R.id.action_account_login) }

        // 输入框
        requireView().findViewById<EditText>(R.id.etPhoneNum)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // The clear icon shows for any text. The get-code button turns on at 11 or more
                // characters, so 10 digits leaves it disabled and 12 enables it. No upper length
                // is checked here.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum).visibility =
                        if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvGetValidateCode).isEnabled =
                        if (s != null) {
                            s.length >= 11
                        } else {
                            false
                        }

                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        // Setting the text to null also fires the watcher above, which hides this icon and
        // disables the get-code button.
        requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum)
            .setOnClickListener { requireView().findViewById<EditText>(R.id.etPhoneNum).text = null }
        //获取验证码
        requireView().findViewById<TextView>(R.id.tvGetValidateCode).setOnClickListener {
            if (!checkPolicy()) return@setOnClickListener
            // Sends the raw field text with no trimming. The outcome arrives through
            // sendSmsSuccessFlag in initObserver.
            codeViewModel.getValidateCode(requireView().findViewById<EditText>(R.id.etPhoneNum).text.toString())
        }

        //政策区
        //设置协议栏
        requireView().findViewById<AppCompatCheckBox>(R.id.tvProtocol).text =
            Login2Activity.getProtocolStr(requireContext())
        // Without LinkMovementMethod, the clickable spans in the protocol text would not respond
        // to taps. The transparent highlight removes the tint a tapped link would otherwise show.
        requireView().findViewById<AppCompatCheckBox>(R.id.tvProtocol).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<AppCompatCheckBox>(R.id.tvProtocol).highlightColor =
            Color.TRANSPARENT

        // Checks availability again at tap time instead of trusting the visibility chosen below,
        // since the SDK state can change after the view was built.
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            if (!checkPolicy()) return@setOnClickListener
            val initSuccess = JVerificationInterface.isInitSuccess()
            val verifyEnable = JVerificationInterface.checkVerifyEnable(context)
            if (initSuccess && verifyEnable) {
                loginAuth()
            } else
                ToastUtil.show(R.string.不支持认证)
        }
        // Example: a 1080×2340 screen gives 1080 in either orientation. If the activity or display
        // is missing, winWidth keeps its last value.
        val wm: WindowManager? = activity?.windowManager
        val display: Display? = wm?.defaultDisplay
        if (display != null) {
            val point = Point()
            display.getSize(point)
            winWidth = if (point.x > point.y) point.y else point.x
        }
        //极光认证
        val initSuccess = JVerificationInterface.isInitSuccess()
        val verifyEnable = JVerificationInterface.checkVerifyEnable(context)
        // The button is shown only when one-tap is possible. The flag is set even when the dialog
        // was already shown, so a rebuilt view does not open it again.
        if (initSuccess && verifyEnable) {
            //执行认证登陆
            if (!haveShowLoginDialog)
                loginAuth()
            haveShowLoginDialog = true
            requireView().findViewById<TextView>(R.id.tvLogin).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvLogin).visibility = View.GONE
        }
    }



    private fun loginAuth() {
        // The UI config is set before loginAuth so the dialog it opens uses both layouts.
        JVerificationInterface.setCustomUIWithConfig(
            getDialogPortraitConfig(),
            getDialogLandscapeConfig()
        )
        JVerificationInterface.loginAuth(context,
            object : VerifyListener {
                // Only code 6000 forwards content to loginViewModel. Any other code is just
                // logged, so a failed or cancelled one-tap leaves the user on this screen.
                override fun onResult(code: Int, content: String?, operator: String?) {
                    Log.e("MainActivity", "code:$code,operator:$operator")
                    //极光登录token获取成功
                    if (code == 6000) {
                        loginViewModel.loginAuth(content!!, context)
                    } else {
                        Log.e("MainActivity", "code:$code,content:$content,operator:$operator")
                    }
                }

            })
    }

    /**
     * Converts pixels to dp and rounds half up for positive input. Example: 1080 px at density 3.0
     * gives 360 + 0.5, truncated to 360.
     */
    private fun px2dip(context: Context, pxValue: Int): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 竖屏弹窗
     */
    private fun getDialogPortraitConfig(): JVerifyUIConfig {
        // Example: winWidth 1080 at density 3.0 gives 360 dp, so the dialog is 300 dp wide and 300
        // dp high.
        val dialogPortraitWidth = px2dip(requireContext(), winWidth) - 60
        val builder = JVerifyUIConfig.Builder()
            .setDialogTheme(dialogPortraitWidth, 300, 0, 0, false)
        builder.setLogoHidden(true)

        // Offsets, heights and widths here are passed as plain numbers to the SDK builder.
        // setNumberColor is called twice, and the later value replaces the earlier one.
        builder.setNumFieldOffsetY(104)
            .setNumberColor(Color.BLACK)
            .setSloganOffsetY(135)
            .setSloganTextColor(0xffd0d0d9.toInt())
            .setLogBtnOffsetY(161)
            .setPrivacyOffsetY(15)
            .setCheckedImgPath("cb_chosen")
            .setUncheckedImgPath("cb_unchosen")
            .setNumberColor(0xff222328.toInt())
            .setLogBtnImgPath("bg_login_shape")
            .setPrivacyState(true)
            .setLogBtnText("一键登录")
            .setLogBtnHeight(40)
            .setLogBtnWidth(250)
            .setAppPrivacyColor(0xffbbbcc5.toInt(), 0xff8998ff.toInt())
            .setPrivacyText("登录即同意《", "", "", "》并授权获取本机号码")
            .setPrivacyCheckboxHidden(true)
            .setPrivacyTextCenterGravity(true)
            .setPrivacyTextSize(10)

        // A header pinned 50 dp from the top of the dialog and centred horizontally. Only the
        // image is added to it.
        val logoLayout = LinearLayout(context)
        val logoLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        logoLayoutParams.setMargins(0, 50.dp2px(requireContext()).toInt(), 0, 0)
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        logoLayoutParams.layoutDirection = View.LAYOUT_DIRECTION_LTR
        logoLayout.layoutParams = logoLayoutParams

        val logoImageView = ImageView(context)
        logoImageView.setImageResource(R.mipmap.icon_login_title)
        val tv1 = TextView(context)
        tv1.text = "极光认证"
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F)
        tv1.setTextColor(Color.BLACK)
        tv1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        val tv1Params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tv1Params.setMargins(0, 0, 6.dp2px(requireContext()).toInt(), 0)

        val textLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // tv1Params gives the image a 6 dp right margin.
        logoLayout.addView(logoImageView, tv1Params)

        builder.addCustomView(logoLayout, false, null)


        // 自定义关闭按钮
        val nav_close = ImageView(context)
        // The close icon sits 10 dp in from the top-right corner. It is added with a true flag,
        // while the header uses false.
        val navCloseParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val closeMargin = 10.dp2px(requireContext()).toInt()
        navCloseParams.setMargins(0, closeMargin, closeMargin, 0)
        navCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        navCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        nav_close.layoutParams = navCloseParams
        nav_close.setImageResource(R.mipmap.icon_btn_close)
        builder.addCustomView(nav_close, true, null)

        return builder.build()
    }

    /**
     * 横屏弹窗
     */
    private fun getDialogLandscapeConfig(): JVerifyUIConfig {
        // Example: a 360 dp short side gives a fixed 480 dp width and a height of 360 − 100 = 260
        // dp, so landscape height follows the screen instead of being fixed at 300.
        val px2dip = px2dip(requireContext(), winWidth)
        val mWidth = 480
        val mHeight = px2dip - 100
        val builder = JVerifyUIConfig.Builder()
            .setDialogTheme(mWidth, mHeight, 0, 0, false)
        builder.setLogoHidden(true)

        // Same styling as the portrait config, apart from an explicit number text size of 22.
        builder.setNumFieldOffsetY(104)
            .setNumberColor(Color.BLACK)
            .setNumberSize(22)
            .setSloganOffsetY(135)
            .setSloganTextColor(0xffd0d0d9.toInt())
            .setLogBtnOffsetY(161)
            .setPrivacyOffsetY(15)
            .setCheckedImgPath("cb_chosen")
            .setUncheckedImgPath("cb_unchosen")
            .setNumberColor(0xff222328.toInt())
            .setLogBtnImgPath("bg_login_shape")
            .setPrivacyState(true)
            .setLogBtnText("一键登录")
            .setLogBtnHeight(40)
            .setLogBtnWidth(250)
            .setAppPrivacyColor(0xffbbbcc5.toInt(), 0xff8998ff.toInt())
            .setPrivacyText("登录即同意《", "", "", "》并授权获取本机号码")
            .setPrivacyCheckboxHidden(true)
            .setPrivacyTextCenterGravity(true)
            .setPrivacyTextSize(10)

        val logoLayout = LinearLayout(context)

        val logoLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // In landscape the header is pinned to the top-left with 20 dp and 15 dp margins instead
        // of being centred.
        logoLayoutParams.setMargins(20.dp2px(requireContext()).toInt(),
            15.dp2px(requireContext()).toInt(), 0, 0)
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        logoLayoutParams.layoutDirection = View.LAYOUT_DIRECTION_LTR
        logoLayout.layoutParams = logoLayoutParams

        val logoImageView = ImageView(context)
        logoImageView.setImageResource(R.mipmap.icon_login_title)
        val tv1 = TextView(context)
        tv1.text = "极光认证"
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19F)
        tv1.setTextColor(Color.BLACK)
        tv1.typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        val tv1Params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tv1Params.setMargins(0, 0, 6.dp2px(requireContext()).toInt(), 0)

        val textLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        logoLayout.addView(logoImageView, tv1Params)

        builder.addCustomView(logoLayout, false, null)


        // 自定义关闭按钮
        val nav_close = ImageView(context)
        val navCloseParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val closeMargin = 10.dp2px(requireContext()).toInt()
        navCloseParams.setMargins(0, closeMargin, closeMargin, 0)
        navCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        navCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        nav_close.layoutParams = navCloseParams
        nav_close.setImageResource(R.mipmap.icon_btn_close)
        builder.addCustomView(nav_close, true, null)

        return builder.build()
    }

    /**
     * Gates WeChat login, the get-code request and one-tap login. It shows a toast and returns
     * false while the protocol checkbox is unticked.
     */
    private fun checkPolicy(): Boolean {
        return if (!requireView().findViewById<AppCompatCheckBox>(R.id.tvProtocol).isChecked) {
            Toast.makeText(requireContext(), "请先同意《用户政策》和《隐私协议》", Toast.LENGTH_SHORT).show()
            false
        } else
            true
    }

    /**
     * Both lifecycle overrides only log after calling super.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("test", "onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("test", "onDestroy")
    }

    private fun doWeChatLogin() {
        // Does nothing if the fragment is detached. onStart shows a progress dialog, and each of
        // onComplete, onCancel and onError dismisses it.
        activity?.apply {
            loginViewModel.doWeChatAuth(this, object : UMAuthListener {
                override fun onComplete(
                    platform: SHARE_MEDIA?,
                    action: Int,
                    data: MutableMap<String, String>?
                ) {
                    ProgressDialogUtil.dismiss(context)
                    // Null data dismisses the dialog and stops there.
                    data?.let {
                        val info = WeChatLoginBean().apply {
                            openid = data["openid"]
                            unionid = data["unionid"]
                            name = data["name"]
                            imageUrl = data["profile_image_url"]
                        }
                        // Stored before loginByWeChat because the needWeChatBindFlag observer
                        // navigates to binding only when this field is non-null.
                        codeViewModel.weChatAuthInfo = info
                        loginViewModel.loginByWeChat(info, context)
                    }
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(this@ValidateCodeLoginFragment.getString(R.string.授权取消))
                }

                override fun onError(
                    platform: SHARE_MEDIA?,
                    action: Int,
                    throwable: Throwable?
                ) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(this@ValidateCodeLoginFragment.getString(R.string.授权失败))
                    throwable?.printStackTrace()
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    ProgressDialogUtil.showProgressDialog(context)
                }
            })
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // codeViewModel is obtained through the host activity and loginViewModel through this
        // fragment. Both must exist before initObserver and initView use them.
        codeViewModel = activity!!.obtainViewModel(ValidateCodeViewModel::class.java)
        loginViewModel = obtainViewModel(LoginViewModel::class.java)
        initObserver()
        initView()
    }

    private fun initObserver() {
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner, Observer {
            // Navigates only on true, and only while the code-input window is not marked open. The
            // flag is reset to false after navigating, so a later re-delivery of the value does
            // not navigate twice.
            if (it && !codeViewModel.inputCodeWindow) { //发送验证码成功
                view?.apply {
                    Navigation.findNavController(this).navigate(
                        R.id.action_input_validate_code,
                        InputValidateCodeFragment.buildArgs("validateCodeLogin")
                    )
                }
                codeViewModel.sendSmsSuccessFlag.value = false
            }
        })
        codeViewModel.internationalCode.observe(viewLifecycleOwner, Observer {
            // The stored value is shown with a leading plus sign, so 86 is displayed as +86.
            requireView().findViewById<TextView>(R.id.tvInternationalCode).text = "+$it"
        })
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner, Observer {
            // The emitted value is ignored, so any emission, false included, calls
            // markLoginSuccess.
            codeViewModel.markLoginSuccess()
        })
        loginViewModel.needWeChatBindFlag.observe(viewLifecycleOwner, Observer {
            // Continues only when the flag is true and the view still exists. The flag is reset
            // even when no WeChat info is stored and no navigation happens.
            view?.run { if (it) this else null }?.let {
                if (codeViewModel.weChatAuthInfo != null) {
                    Navigation.findNavController(it).navigate(R.id.action_we_chat_bind)
                }
                loginViewModel.needWeChatBindFlag.value = false
            }
        })
    }
}
