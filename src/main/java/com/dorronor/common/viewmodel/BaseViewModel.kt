/*
 * Keeps every Rx subscription passed to register in one CompositeDisposable and disposes them all
 * in onCleared, when the view model is no longer used; tip is a nullable message LiveData for
 * subclasses.
 */
package com.dorronor.common.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    private val mCompositeDisposable = CompositeDisposable()

    fun register(subscription: Disposable) {
        mCompositeDisposable.add(subscription)
    }

    val tip = MutableLiveData<String?>()

    override fun onCleared() {
        super.onCleared()
        mCompositeDisposable.clear()
    }
}
