package com.dorronor.waimai.model

/**
 * An EventBus message; screens compare [message] with their refresh keys.
 */
class MessageEvent(val message: String)
