/*
 * Calls initView and then initData, once, on creation. initView must set the content view because
 * nothing here does, and initData can then use the views it found.
 */
package com.dorronor.waimai.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen built in two steps: initView sets the content and listeners, then initData loads.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()
}
