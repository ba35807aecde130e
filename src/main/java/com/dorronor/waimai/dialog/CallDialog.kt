/*
 * Wraps an AlertDialog.Builder. Each setter returns this so calls chain, and show() builds and
 * displays the dialog once the setters are done.
 */
package com.dorronor.waimai.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.View

/**
 * A confirmation with a title, a message and two buttons; each button closes it after its
 * listener runs.
 */
class CallDialog(context: Context?) {
    private val builder = AlertDialog.Builder(context)

    fun setTipTitle(title: String) = apply { builder.setTitle(title) }

    fun setMessage(message: String) = apply { builder.setMessage(message) }

    fun setPositiveButton(text: String, listener: View.OnClickListener?) =
        apply { builder.setPositiveButton(text) { _, _ -> listener?.onClick(null) } }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) =
        apply { builder.setNegativeButton(text) { _, _ -> listener?.onClick(null) } }

    fun show(): AlertDialog = builder.show()
}
