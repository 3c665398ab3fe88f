/*
 * Runs one synchronous markMessageRead call for each intent, on the IntentService worker thread,
 * with the stored Authorization token. The only outcome is a logged status code; any exception is
 * printed and dropped, with no retry.
 */
package com.calvemex.betterleasing.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

/**
 * Tells the backend that a message was read: extras R.string.messageId (the id) and "messageModel".
 */
public class MessageInboxReadReceiptService extends IntentService {

    public MessageInboxReadReceiptService() {
        super("MessageInboxReadReceiptService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            // The id extra's key is the text of the messageId string resource, so senders must use
            // the same resource. A missing id extra gives null, which Retrofit rejects as a path
            // value, and the run ends in the catch.
            int code = ApiClient.getApiInterface().markMessageRead(intent.getStringExtra(getString(R.string.messageId)),
                    intent.getStringExtra("messageModel"),
                    SharedPrefs.getString(getApplicationContext(), "Authorization")).execute().code();
            Log.i("MessageReadReceipt", String.valueOf(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
