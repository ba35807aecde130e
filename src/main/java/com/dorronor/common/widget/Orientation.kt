/*
 * Names the two axes, top to bottom or left to right, that LineDrawable.draw switches on.
 */
package com.dorronor.common.widget

/**
 * Which way LineDrawable draws its line.
 */
enum class Orientation {
    VERTICAL, HORIZONTAL
}
