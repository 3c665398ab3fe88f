/*
 * Request body holding one value, serialised by Gson under the key "token" and set once in the
 * constructor.
 */
package com.calvemex.betterleasing.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of sendToken: the device's push token.
 */
public class TokenRequest {
    @Expose
    @SerializedName("token")
    private String token;

    public TokenRequest(String token) {
        this.token = token;
    }
}
