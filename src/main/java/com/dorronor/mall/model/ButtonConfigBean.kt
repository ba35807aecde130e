/*
 * Holds a button's key with its text, colour and background resource values.
 */
package com.dorronor.mall.model

class ButtonConfigBean(
    val buttonKey: String,
    val textRes: Int,
    val colorRes: Int,
    val backgroundRes: Int
)
