/*
 * Builds a dialog for joining one group buy. It shows a title naming the group's commander, the
 * members' avatars followed by placeholder heads for open places, a countdown to the end time, and
 * a tip with the remaining count. Every view is filled once in onCreate from pintuanGroupInfo.
 * Pressing the join button dismisses the dialog and then passes the same PintuanGroupInfo to
 * joinGroupListener.
 */
package com.dorronor.mall.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorronor.common.utils.Utils
import com.dorronor.common.utils.toIntValue
import com.dorronor.common.utils.toLongValue
import com.dorronor.mall.model.PintuanInfoBean.PintuanGroupInfo
import com.dorronor.mall.widget.CountdownView
import com.dorronor.mall.widget.MultiImageLayout
import com.dorronor.mall.widget.dp2px
import com.dorronor.waimai.R
import java.text.DecimalFormat

class PintuanTipDialog(context: Context, val pintuanGroupInfo: PintuanGroupInfo) :
    Dialog(context, R.style.mall_base_dialog) {

    private val numberFormat = DecimalFormat("00")
    /**
     * Read only when the join button is pressed, so it may be assigned any time before that.
     */
    var joinGroupListener: ((PintuanGroupInfo) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_dialog_pintuan_tip_layout)
        val wl = window?.attributes
        wl?.width = (context.resources.displayMetrics.widthPixels.toFloat() - 2 * dp2px(22, context)).toInt()
        // The width keeps a 22 dp margin on each side, while the height follows the content.
        wl?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = wl
        val contentStr = context.getString(R.string.mall_参与拼单format, pintuanGroupInfo.commander_name)
        val ss = SpannableString(contentStr)
        val fgSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343))
        // Only the first occurrence of commander_name is colored; if the formatted text does not
        // contain it, the title is shown without a span.
        val index = contentStr.indexOf(pintuanGroupInfo.commander_name)
        if (index >= 0) {
            ss.setSpan(fgSpan, index, index + pintuanGroupInfo.commander_name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.tvTitle).text = ss
        for (url in pintuanGroupInfo.face) {
            // Inflating against milImages with attachToRoot false gives the view that parent's
            // layout params without attaching it; addView below attaches it.
            val imageView : ImageView = layoutInflater.inflate(R.layout.mall_item_pintuan_image_layout,
                findViewById<MultiImageLayout>(R.id.milImages), false) as ImageView
            Utils.LoadCircslPicture(context,url,imageView)
            findViewById<MultiImageLayout>(R.id.milImages).addView(imageView)
        }
        //剩余的名额数量
        val remain = pintuanGroupInfo.number.toIntValue() - pintuanGroupInfo.count.toIntValue()
        // With number "3" and count "1", remain is 2, so two default heads follow the avatars; a
        // remain of zero or less adds none.
        for (i in 0 until remain) {
            val imageView : ImageView = layoutInflater.inflate(R.layout.mall_item_pintuan_image_layout,
                findViewById<MultiImageLayout>(R.id.milImages), false) as ImageView
            imageView.setImageResource(R.mipmap.mall_icon_default_head)
            findViewById<MultiImageLayout>(R.id.milImages).addView(imageView)
        }
        // Multiplies end_time by 1000 before passing it to setDeadline, so 1700000000 becomes
        // 1700000000000.
        val deadLine = pintuanGroupInfo.end_time.toLongValue() *1000
        findViewById<CountdownView>(R.id.cvCountdown).setDeadline(deadLine)
        val tvTip = findViewById<TextView>(R.id.tvTip)
        val tipBuilder = SpannableStringBuilder()
        tipBuilder.append(context.getString(R.string.mall_仅剩))
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.mall_color_F54343))
        // Only the remain number carries the color span; the resource strings around it keep the
        // default text color.
        tipBuilder.append("$remain", colorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tipBuilder.append(context.getString(R.string.mall_个名额))
        tipBuilder.append(",")
        tvTip.text = tipBuilder
        findViewById<Button>(R.id.btJoinTeam).setOnClickListener {
            dismiss()
            joinGroupListener?.invoke(pintuanGroupInfo)
        }
    }
}
