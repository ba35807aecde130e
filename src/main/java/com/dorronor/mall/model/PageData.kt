package com.dorronor.mall.model

/**
 * One page of a paged list: the page number asked for and the rows it returned.
 */
class PageData<out T>(val page: Int, val data: T)
