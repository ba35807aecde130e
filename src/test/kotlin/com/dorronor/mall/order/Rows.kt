/*
 * Finds list rows and the views inside them by the text they show, so the tests need no view ids.
 */
package com.dorronor.mall.order

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views under this one whose text starts with the given text. */
fun View.texts(text: String): List<View> = when {
    // Hidden views never match, because isShown must be true.
    this is TextView && this.text.startsWith(text) && isShown -> listOf(this)
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(text) }
    else -> emptyList()
}

/** The list row that shows all the texts, or null. */
fun RecyclerView.row(vararg texts: String): View? =
    (0 until childCount).map { getChildAt(it) }.firstOrNull { r -> texts.all { r.texts(it).isNotEmpty() } }

/** Taps the row's view that shows the text. */
fun View.tap(text: String) = texts(text).first().performClick()
