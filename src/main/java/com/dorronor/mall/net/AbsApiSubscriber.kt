/*
 * Subclasses implement only onSuccess and onFailure; onComplete does nothing, so a stream that
 * ends without a value calls neither.
 */
package com.dorronor.mall.net

import io.reactivex.subscribers.DisposableSubscriber

/**
 * Receives one server reply: onSuccess with the parsed reply, or onFailure with the error and,
 * when the server refused the request, its message.
 */
abstract class AbsApiSubscriber<T> : DisposableSubscriber<T>() {

    abstract fun onSuccess(t: T?)

    abstract fun onFailure(t: Throwable?, error: String?)

    /**
     * Every item reaches onSuccess, so a stream with several items calls it more than once.
     */
    override fun onNext(t: T) = onSuccess(t)

    /** HttpUtils reports a refused request as an IllegalStateException carrying the server's message. */
    override fun onError(t: Throwable) = onFailure(t, if (t is IllegalStateException) t.message else null)

    override fun onComplete() {}
}
