/*
 * Single callback; the index is the position of the tapped row.
 */
package com.calvemex.betterleasing.interfaces;

/**
 * Told which file row's delete button was tapped.
 */
public interface PageListener {
    void onDeleteFile(int index);
}
