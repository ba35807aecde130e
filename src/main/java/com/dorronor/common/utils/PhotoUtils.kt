/*
 * Extension functions open the image gallery or camera through PictureSelector from an Activity or
 * a Fragment, with Glide loading thumbnails. The pick is delivered to that host's activity result
 * under requestCode, and parseResult turns it into file paths. Compression is enabled only when
 * quality is below 100, so the default of 100 returns originals.
 */
package com.dorronor.common.utils

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

fun Activity.selectPhoto(
    requestCode: Int, selectCount: Int, quality: Int = 100,
) {
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .isCompress(quality < 100)
        .compressQuality(quality)
        .maxSelectNum(selectCount)
        .isWeChatStyle(true)
        .imageEngine(GlideEngine.createGlideEngine())
        .forResult(requestCode)
}

fun Fragment.selectPhoto(
    requestCode: Int, selectCount: Int, quality: Int = 100,
) {
    PictureSelector.create(this)
        .openGallery(PictureMimeType.ofImage())
        .isCompress(quality < 100)
        .maxSelectNum(selectCount)
        .compressQuality(quality)
        .isWeChatStyle(true)
        .imageEngine(GlideEngine.createGlideEngine())
        .forResult(requestCode)
}

fun Activity.openCamera(
    requestCode: Int, quality: Int = 100,
) {
    PictureSelector.create(this)
        .openCamera(PictureMimeType.ofImage())
        .isCompress(quality < 100)
        .compressQuality(quality)
        .imageEngine(GlideEngine.createGlideEngine())
        .forResult(requestCode)
}

fun Fragment.openCamera(
    requestCode: Int, quality: Int = 100,
) {
    PictureSelector.create(this)
        .openCamera(PictureMimeType.ofImage())
        .isCompress(quality < 100)
        .compressQuality(quality)
        .imageEngine(GlideEngine.createGlideEngine())
        .forResult(requestCode)
}

/**
 * Returns null when resultCode is not RESULT_OK or data is null. Otherwise each picked item gives
 * one path: compressPath if it was compressed (for example quality 80), otherwise realPath.
 */
fun parseResult(data: Intent?, resultCode: Int = Activity.RESULT_OK): List<String>? {
    return data.takeIf { resultCode == Activity.RESULT_OK }
        ?.let { PictureSelector.obtainMultipleResult(it) }
        ?.map {
            if (it.isCompressed) it.compressPath else it.realPath
        }
}
