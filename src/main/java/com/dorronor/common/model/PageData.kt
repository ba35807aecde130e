package com.dorronor.common.model

/**
 * One loaded page of a list: its number (1 = first) and its rows.
 */
class PageData<T>(val page: Int, val data: T)
