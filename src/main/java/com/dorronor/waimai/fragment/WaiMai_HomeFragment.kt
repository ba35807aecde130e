/*
 * Holds only an event key that other screens post through EventBus.
 */
package com.dorronor.waimai.fragment

/**
 * Keys of the takeaway home. The home page itself is NewHomeFragment; posting
 * MessageEvent(REFRESH_SHOPITEM) makes it recount its floating cart badge.
 */
object WaiMai_HomeFragment {
    const val REFRESH_SHOPITEM = "refresh_shopitem"
}
