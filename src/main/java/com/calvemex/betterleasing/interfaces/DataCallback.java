/*
 * Single callback that passes one picked recent-list item to the screen showing its detail.
 */
package com.calvemex.betterleasing.interfaces;

import com.calvemex.betterleasing.attachment.MessageItem;

/**
 * Receives the announcement picked in the recent list.
 */
public interface DataCallback {
    void onData(MessageItem item);
}
