/*
 * Holds what PickCodeDialog shows; a null code leaves out the QR.
 */
package com.dorronor.mall.dialog

class PickCodeInfo(
    val title: String,
    val count: Int,
    val type: String,
    val endTime: Long,
    val code: String?,
    val isUsed: Boolean = false
)
