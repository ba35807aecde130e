@file:JvmName("CommonUtilsKt")

package com.dorronor.common.utils

import java.text.NumberFormat
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dorronor.common.viewmodel.BaseViewModel
import com.umeng.socialize.UMShareAPI
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat

/**
 * Scales by display density, so 4 dp at density 3 gives 12.0 px, returned as a Float.
 */
fun Int.dp2px(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)

/**
 * Java entry point; a null context throws at the !! before any conversion.
 */
@JvmName("dp2pxOf")
fun dp2px(dp: Int, context: Context?): Float = dp.dp2px(context!!)

fun Int.sp2px(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), context.resources.displayMetrics)

/**
 * Adding 0.5 before truncating rounds to the nearest whole number: 10 px at density 3 is 3.33,
 * plus 0.5 makes 3.83, giving 3.
 */
fun Int.px2dp(context: Context): Int = (this / context.resources.displayMetrics.density + 0.5f).toInt()

fun String?.toIntValue(): Int = this?.trim()?.toIntOrNull() ?: toDoubleValue().toInt()

@JvmName("toIntValueOf")
fun toIntValue(value: String?): Int = value.toIntValue()

fun String?.toLongValue(): Long = this?.trim()?.toLongOrNull() ?: toDoubleValue().toLong()

@JvmName("toLongValueOf")
fun toLongValue(value: String?): Long = value.toLongValue()

/**
 * Trims first, so " 3.5 " reads as 3.5; null or unreadable text becomes 0.0.
 */
fun String?.toDoubleValue(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

@JvmName("toDoubleValueOf")
fun toDoubleValue(value: String?): Double = value.toDoubleValue()

fun String?.toFloatValue(): Float = toDoubleValue().toFloat()

@JvmName("toFloatValueOf")
fun toFloatValue(value: String?): Float = value.toFloatValue()

/**
 * "12.5" -> "¥12.5"; null or unreadable text counts as 0.
 */
fun String?.moneyFormat(format: NumberFormat = NumberFormatUtils.getInstance()): String =
    format.format(toDoubleValue())

@JvmName("moneyFormatOf")
fun moneyFormat(value: String?, format: NumberFormat = NumberFormatUtils.getInstance()): String =
    value.moneyFormat(format)

fun Double.moneyFormat(): String = NumberFormatUtils.getInstance().format(this)

@JvmName("moneyFormatOfDouble")
fun moneyFormat(value: Double): String = value.moneyFormat()

/**
 * The amount without the yuan sign and trailing zeros ("12.50" -> "12.5"), null for null.
 */
fun String?.numberFormat(): String? = this?.let { DecimalFormat("0.##").format(it.toDoubleValue()) }

/**
 * Parses a colour written with or without the prefix ("ff0000" or "#ff0000"); text that is not a
 * colour gives defaultColor.
 */
fun String?.parseColor(prefix: String = "#", defaultColor: Int = Color.BLACK): Int {
    if (this.isNullOrEmpty()) return defaultColor
    return try {
        // Adds the prefix only when it is absent, so "ff0000" and "#ff0000" give the same colour;
        // Color.parseColor throws IllegalArgumentException for unknown text, which is caught
        // below.
        Color.parseColor(if (startsWith(prefix)) this else prefix + this)
    } catch (e: IllegalArgumentException) {
        defaultColor
    }
}

fun String?.toColor(): Int = parseColor()

fun ImageView.loadImage(url: String?) {
    // Glide.with(this) binds the load to the lifecycle of the view's host.
    Glide.with(this).load(url).into(this)
}

@JvmName("loadImageInto")
fun loadImage(imageView: ImageView, url: String?) = imageView.loadImage(url)

/**
 * Loads url cropped to the view with corners of radius dp.
 */
fun ImageView.loadRoundImage(url: String?, radius: Int = 4) {
    // The dp radius is converted to px and kept at least 1, as RoundedCorners needs a positive
    // radius; 4 dp at density 3 gives 12 px corners, applied after CenterCrop.
    Glide.with(this).load(url)
        .transform(CenterCrop(), RoundedCorners(radius.dp2px(context).toInt().coerceAtLeast(1)))
        .into(this)
}

@JvmName("loadRoundImageInto")
fun loadRoundImage(imageView: ImageView, url: String?, radius: Int = 4) = imageView.loadRoundImage(url, radius)

/**
 * Returns the instance cached for this activity, creating it on first use, so it survives
 * rotation.
 */
fun <T : ViewModel> FragmentActivity.obtainViewModel(viewModelClass: Class<T>): T =
    ViewModelProviders.of(this).get(viewModelClass)

fun <T : ViewModel> Fragment.obtainViewModel(viewModelClass: Class<T>): T =
    ViewModelProviders.of(this).get(viewModelClass)

@JvmName("obtainActivityViewModel")
fun <T : ViewModel> obtainViewModel(activity: FragmentActivity?, viewModelClass: Class<T>): T =
    activity!!.obtainViewModel(viewModelClass)

@JvmName("obtainFragmentViewModel")
fun <T : ViewModel> obtainViewModel(fragment: Fragment, viewModelClass: Class<T>): T =
    fragment.obtainViewModel(viewModelClass)

/**
 * Ties a subscription to the view model, which disposes it when cleared.
 */
fun register(disposable: Disposable, viewModel: BaseViewModel) = viewModel.register(disposable)

@JvmName("registerTo")
fun Disposable.register(viewModel: BaseViewModel) = viewModel.register(this)

fun Activity.getStatusBarHeight(): Int {
    // Looks up the platform's status_bar_height dimension by name; an id of 0 means not found, so
    // 0 is returned.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

@JvmName("statusBarHeightOf")
fun getStatusBarHeight(activity: Activity): Int = activity.getStatusBarHeight()

/**
 * Asks before dialling phone.
 */
fun getCallPhoneDialog(context: Context, phone: String?): Dialog =
    AlertDialog.Builder(context)
        .setTitle("拨打电话")
        .setMessage(phone)
        .setNegativeButton("取消", null)
        .setPositiveButton("呼叫") { _, _ ->
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
        .create()

/**
 * Starts the SDKs that may only run once the user has accepted the privacy policy: one-tap login
 * and share / WeChat sign-in.
 */
fun Context.initThirdLibrary() {
    // Passing applicationContext keeps the SDKs from being handed an activity.
    JVerificationInterface.init(applicationContext)
    UMShareAPI.get(applicationContext)
}
