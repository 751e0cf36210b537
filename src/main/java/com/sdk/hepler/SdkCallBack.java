/*
 * Receives SDK events as a numeric code plus a message string.
 */
package com.sdk.hepler;

public interface SdkCallBack {
    void onEvent(int code, String msg);
}
