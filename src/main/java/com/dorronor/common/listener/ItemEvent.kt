package com.dorronor.common.listener

/**
 * An action inside a row other than the row tap; event says which one.
 */
class ItemEvent(val event: Int)
