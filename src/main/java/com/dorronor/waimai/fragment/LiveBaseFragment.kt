package com.dorronor.waimai.fragment

import androidx.fragment.app.Fragment

/**
 * Base of the pages shown inside LivePageFragment.
 */
abstract class LiveBaseFragment : Fragment()
