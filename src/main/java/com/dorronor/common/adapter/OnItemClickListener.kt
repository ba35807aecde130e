/*
 * Lets adapter code name BaseListener by its click role.
 */
package com.dorronor.common.adapter

typealias OnItemClickListener<T> = com.dorronor.common.listener.BaseListener<T>
