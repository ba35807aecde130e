/*
 * Applied with compose to an Observable or a Flowable. Each subscription builds its dialog in
 * doOnSubscribe and dismisses it in doFinally, which runs on completion, error or disposal. When
 * context is null, the stream is returned unchanged.
 */
package com.dorronor.common.dialog

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import org.reactivestreams.Publisher

/**
 * Shows a progress dialog from subscription until the request ends or is dropped. No context, no
 * dialog. cancelable lets back dismiss the dialog, which also drops the request.
 */
class DialogTransformer<T>(private val context: Context?, private val cancelable: Boolean) :
    ObservableTransformer<T, T>, FlowableTransformer<T, T> {

    private fun show(drop: () -> Unit): ProgressDialog = ProgressDialog(context).apply {
        setMessage("加载中...")
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        // A back press cancels the dialog and passes that on to the subscription, whose end then
        // also reaches doFinally.
        setOnCancelListener { drop() }
        show()
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        if (context == null) return upstream
        var dialog: ProgressDialog? = null
        return upstream
            .doOnSubscribe { dialog = show { it.dispose() } }
            .doFinally { dialog?.dismiss() }
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> {
        if (context == null) return upstream
        var dialog: ProgressDialog? = null
        return upstream
            .doOnSubscribe { dialog = show { it.cancel() } }
            .doFinally { dialog?.dismiss() }
    }
}
