/*
 * Callback pair through which the loader reports success or failure to its caller.
 */
package com.calvemex.betterleasing.interfaces;

/**
 * Told whether the recent activity loaded.
 */
public interface LoadListener {
    void onSuccess();

    void onError();
}
