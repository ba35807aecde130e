/*
 * Declares an order view model that adds nothing to BaseViewModel.
 */
package com.dorronor.mall.viewmodel

import android.app.Application

class OrderViewModel(application: Application): BaseViewModel(application)
