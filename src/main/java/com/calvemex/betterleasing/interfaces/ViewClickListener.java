/*
 * Single callback that passes the tapped row's View to the list's owner.
 */
package com.calvemex.betterleasing.interfaces;

import android.view.View;

/**
 * Told of a tap on a list row.
 */
public interface ViewClickListener {
    void onViewClick(View view);
}
