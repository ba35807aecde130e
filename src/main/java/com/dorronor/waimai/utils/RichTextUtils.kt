/*
 * Colours the search hits inside result text using Android spans.
 */
package com.dorronor.waimai.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Text helpers for search results.
 */
object RichTextUtils {

    /** [text] with every occurrence of [keyWords] in [color]; null when there is no text. */
    fun getLightText(keyWords: String?, text: String?, color: String): CharSequence? {
        if (text == null) return null
        val span = SpannableString(text)
        if (keyWords.isNullOrEmpty()) return span
        // Matches are case-sensitive and never overlap: keyWords "aa" in "aaaa" colours the ranges
        // 0 to 2 and 2 to 4.
        var at = text.indexOf(keyWords)
        while (at >= 0) {
            // A new span is needed for each match, because setting the same span object again only
            // moves it.
            span.setSpan(ForegroundColorSpan(Color.parseColor(color)), at, at + keyWords.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            at = text.indexOf(keyWords, at + keyWords.length)
        }
        return span
    }
}
