package com.dorronor.waimai.activity

/**
 * The order screen of builds that use Google maps; no map is drawn here, so it shows the order as
 * [OrderDetailsActivity] does.
 */
class OrderDetailsGMSActivity : OrderDetailsActivity()
