package com.dorronor.common.dialog

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Shows a progress dialog from subscription until the request ends or is disposed. No context, no
 * dialog. cancelable lets back dismiss the dialog, which also drops the request.
 */
class DialogTransformer<T>(private val context: Context?, private val cancelable: Boolean) :
    ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        if (context == null) return upstream
        var dialog: ProgressDialog? = null
        return upstream
            .doOnSubscribe { disposable ->
                dialog = ProgressDialog(context).apply {
                    setMessage("加载中...")
                    setCancelable(cancelable)
                    setCanceledOnTouchOutside(false)
                    setOnCancelListener { disposable.dispose() }
                    show()
                }
            }
            .doFinally { dialog?.dismiss() }
    }
}
