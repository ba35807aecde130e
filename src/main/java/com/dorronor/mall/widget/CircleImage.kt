package com.dorronor.mall.widget

import android.content.Context
import android.util.AttributeSet
import de.hdodenhof.circleimageview.CircleImageView

/**
 * An image cut to a circle, for avatars and shop logos.
 */
class CircleImage @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CircleImageView(context, attrs, defStyleAttr)
