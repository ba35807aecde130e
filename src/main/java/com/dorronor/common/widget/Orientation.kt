package com.dorronor.common.widget

/**
 * Which way LineDrawbale draws its line.
 */
enum class Orientation {
    VERTICAL, HORIZONTAL
}
