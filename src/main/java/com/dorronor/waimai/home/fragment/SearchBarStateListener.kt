/*
 * Recolors a search bar and its background frame as an app bar layout expands or collapses. Only a
 * full collapse makes both views solid white. The expanded and intermediate states both use a
 * transparent bar over the drawable background.
 */
package com.dorronor.waimai.home.fragment

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.dorronor.waimai.R
import com.dorronor.waimai.listener.AppBarStateChangeListener
import kotlin.jvm.internal.Ref

/**
 * The bar view is read through a mutable reference, so the view it holds at each state change is
 * the one recolored; a null view is skipped.
 */
class SearchBarStateListener(val view : Ref.ObjectRef<View?>, val flBackground: FrameLayout?): AppBarStateChangeListener() {
    override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
        when (state) {
            State.EXPANDED -> {
                //展开状态
                Log.d("devlog", "展开状态")
                view.element?.setBackgroundColor(Color.TRANSPARENT)
                flBackground?.setBackgroundResource(R.drawable.search_background_3)
            }
            State.COLLAPSED -> {
                Log.d("devlog", "折叠状态")
                view.element?.setBackgroundColor(Color.WHITE)
                flBackground?.setBackgroundColor(Color.WHITE)
                //折叠状态

            }
            else -> {
                // Any other state, including null, gets the expanded look, so a partly scrolled
                // bar never turns white.
                Log.d("devlog", "中间状态")
                view.element?.setBackgroundColor(Color.TRANSPARENT)
                flBackground?.setBackgroundResource(R.drawable.search_background_3)
                //中间状态
            }
        }
    }
}
