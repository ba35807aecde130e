package com.dorronor.waimai.activity

/**
 * Search for takeaway shops: the shop list with a search box and no category.
 */
class NewSearchActivity : NewBusinessListActivity()
