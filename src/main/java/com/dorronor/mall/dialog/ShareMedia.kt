/*
 * Converts one ShareInfoBean into Umeng share media: a mini program card when the share has one,
 * and a web link card in every case. Both use the same thumbnail, title and intro, so either can
 * stand for the same share.
 */
package com.dorronor.mall.dialog

import android.content.Context
import com.dorronor.mall.model.ShareInfoBean
import com.dorronor.waimai.R
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb

/**
 * Thumbnail of a share: its photo, or the app icon when it has none.
 */
private fun shareThumb(info: ShareInfoBean, context: Context) =
    if (info.photo.isNullOrEmpty()) UMImage(context, R.mipmap.ic_launcher) else UMImage(context, info.photo)

/**
 * The share as a WeChat mini program page; null unless the share has one (have_wx_app "1").
 */
fun getMin(info: ShareInfoBean, context: Context): UMMin? {
    if ("1" != info.have_wx_app) return null
    val min = UMMin(info.link)
    min.setThumb(shareThumb(info, context))
    min.title = info.title
    min.description = info.intro
    min.path = info.wx_app_url
    min.userName = info.wx_app_id
    return min
}

/**
 * The share as a web link with title, description and thumbnail.
 */
fun getWebMedia(info: ShareInfoBean, context: Context): UMWeb {
    val web = UMWeb(info.link)
    web.setTitle(info.title)
    web.description = info.intro
    web.setThumb(shareThumb(info, context))
    return web
}
