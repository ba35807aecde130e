/*
 * Each screen is in one of these four states at a time.
 */
package com.dorronor.mall.viewmodel

/**
 * What a list or detail screen shows: loading, the content, an empty page or an error.
 */
enum class ViewState {
    STATE_LOADING, STATE_CONTENT, STATE_EMPTY, STATE_ERROR
}
