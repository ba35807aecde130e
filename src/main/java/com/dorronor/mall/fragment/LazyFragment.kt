/*
 * Calls initViews each time a view is created, and lazyLoads once per view, the first time the
 * page is resumed, visible to the user and not hidden. The resume, visibility and hidden callbacks
 * all go through loadIfVisible, so whichever of them arrives last triggers the load.
 */
package com.dorronor.mall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A page that builds its views at once but loads its data only the first time it is shown, so the
 * pages of a pager that are never opened send no request.
 */
abstract class LazyFragment : Fragment() {
    private var loaded = false

    abstract fun getLayoutRes(): Int

    /** Sets up the views; called once the view exists. */
    abstract fun initViews()

    /** Loads the data; called once, when the page is first visible. */
    abstract fun lazyLoads()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset here so a recreated view, such as one returning from the back stack, loads its
        // data again.
        loaded = false
        initViews()
    }

    override fun onResume() {
        super.onResume()
        loadIfVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed) loadIfVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) loadIfVisible()
    }

    private fun loadIfVisible() {
        if (!loaded && userVisibleHint && !isHidden) {
            // Set before lazyLoads so a visibility change during the load cannot start it twice.
            loaded = true
            lazyLoads()
        }
    }
}
