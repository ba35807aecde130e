/*
 * Inflates the page shell, then puts LiveAttentionListFragment into fl_live_content through the
 * child fragment manager. Hiding or showing this page is passed down to that child.
 */
package com.dorronor.waimai.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.fragment_live_page.*

/**
 * The live page: hosts the list of followed shops' streams. Opened as a bottom tab ("from" =
 * "main") it has no back button.
 */
class LivePageFragment : Fragment() {

    companion object {
        fun logd(msg: String) {
            // Debug logging under the "jyw" tag.
            Log.d("jyw", msg)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any other "from" value, or no arguments at all, keeps the back button and makes it close
        // the host activity.
        if ("main" == arguments?.getString("from")) {
            tv_live_back.visibility = View.GONE
        } else {
            tv_live_back.setOnClickListener { activity?.finish() }
        }
        // After recreation the child manager restores the list fragment by itself, so replacing it
        // again would build a second one.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_live_content, LiveAttentionListFragment())
                .commit()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A tab shown again refreshes its list, which listens for this itself.
        childFragmentManager.fragments.forEach { it.onHiddenChanged(hidden) }
    }
}
