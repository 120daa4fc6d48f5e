/*
 * Holds an allowed or disabled decision with an expiry string and a message; each field is bound
 * to its JSON key by @SerializedName.
 */
package com.mivitix.appstore.model;

import com.google.gson.annotations.SerializedName;

public class WebControlResult {
    @SerializedName("allowed")
    public boolean allowed;
    @SerializedName("disabled")
    public boolean disabled;
    @SerializedName("expire_time")
    public String expireTime;
    @SerializedName("message")
    public String message;
}
