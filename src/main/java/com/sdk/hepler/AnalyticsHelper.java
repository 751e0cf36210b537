/*
 * Static hooks that accept game events: startup with context, channel and version, login and
 * logout, exit, errors, item purchase, use and gain, level, pause and resume, and currency
 * amounts. Every body is an empty try block, so each call returns at once, keeps no state and has
 * no effect on the caller.
 */
package com.sdk.hepler;

import android.content.Context;

public class AnalyticsHelper {
    /**
     * The context is not stored, and no field exists, so calling init first or at all has no
     * effect on the other methods.
     */
    public static void init(Context context, String channelId, String version){
        try {
        } catch (Exception unused) {
        }
    }

    public static void login(String openId){
        try {
        } catch (Exception unused) {
        }
    }


    public static void exit(){
        try {
        } catch (Exception unused) {
        }
    }

    public static void logout(){
        try {
        } catch (Exception unused) {
        }
    }

    /**
     * The error text and stack string are accepted as given; null or empty values cause no
     * failure, since neither is read.
     */
    public static void reportError(String error, String exceptionStack) {
        try {
        } catch (Exception unused) {
        }
    }

    /**
     * The counts and amounts are plain ints and are not checked, so zero or negative values pass
     * through with no effect.
     */
    public static void itemBuy(String itemId, String virtualCoin, int itemCnt, int virtualAmount, String payType) {
        try {
        } catch (Exception unused) {
        }
    }

    public static void itemConsume(String itemId, String virtualCoin, int itemCnt, String costReason) {
        try {
        } catch (Exception unused) {
        }
    }
    public static void itemGet(String itemId, String virtualCoin, int itemCnt, String costReason) {
        try {
        } catch (Exception unused) {
        }
    }

    public static void setLevel(int levelIndex){
        try {
        } catch (Exception unused) {
        }
    }

    /**
     * The pause and resume hooks take a context but do nothing with it, so their order relative to
     * the activity lifecycle does not matter.
     */
    public static void onPause(Context context){
        try {
        } catch (Exception unused) {
        }
    }
    public static void onResume(Context context){
        try {
        } catch (Exception unused) {
        }
    }
    public static void setCoinNum(long num, String payType){
        try {
        } catch (Exception unused) {
        }
    }
    /**
     * The gain and lost hooks take long amounts plus the remaining balance, and neither is
     * validated or kept.
     */
    public static void gain(String reason, String coinType,long gain,long left){
        try {
        } catch (Exception unused) {
        }
    }

    public static void lost(String reason, String coinType,long lost,long left){
        try {
        } catch (Exception unused) {
        }
    }
}
