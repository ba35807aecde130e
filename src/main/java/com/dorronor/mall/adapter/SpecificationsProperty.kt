/*
 * Lets the spec dialog read rows and values from any model. A row holds its values and the chosen
 * one, and each value can be enabled or disabled.
 */
package com.dorronor.mall.adapter

/**
 * One spec row of the spec dialog, such as colour: its title, its values and the chosen one.
 */
interface SpecificationsProperty {
    val specificationsTitle: String?
    val specifications: List<SpecificationsDetail>
    var selectedSpecifications: SpecificationsDetail?
}

/**
 * One value of a spec row. uniqueId is the part of a stock name that stands for it.
 */
interface SpecificationsDetail {
    val uniqueId: String
    val specificationsName: String?
    var specificationsEnable: Boolean
    val isSelected: Boolean
}
