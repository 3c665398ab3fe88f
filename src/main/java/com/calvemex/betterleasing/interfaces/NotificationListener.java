/*
 * Passes a message's id and messageModel, the same pair markMessageRead takes.
 */
package com.calvemex.betterleasing.interfaces;

/**
 * Told to open a message: its id and its messageModel.
 */
public interface NotificationListener {
    void onNotify(String id, String messageModel);
}
