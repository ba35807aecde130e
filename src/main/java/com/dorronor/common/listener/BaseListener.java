/*
 * Callback contract that adapters call when a whole row is tapped.
 */
package com.dorronor.common.listener;

/**
 * Row tap of a list adapter: the adapter position and the row's item (null for rows without one).
 */
public interface BaseListener<T> {
    void onItemClick(int position, T t);
}
