/*
 * Runs one synchronous markAttachmentRead call for each intent it receives, on the IntentService
 * worker thread. It sends the stored Authorization token and only logs the HTTP status. Failures
 * are printed and dropped, with no retry.
 */
package com.calvemex.betterleasing.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

/**
 * Tells the backend that an attachment was opened: extra "AttachmentId".
 */
public class AttachmentReadReceiptService extends IntentService {

    public AttachmentReadReceiptService() {
        super("AttachmentReadReceiptService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            // execute() blocks, which is allowed here because onHandleIntent runs off the main
            // thread and handles intents one at a time, in the order they arrive.
            int code = ApiClient.getApiInterface().markAttachmentRead(intent.getStringExtra("AttachmentId"),
                    SharedPrefs.getString(getApplicationContext(), "Authorization")).execute().code();
            Log.i("AttachmentReadReceipt", String.valueOf(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
