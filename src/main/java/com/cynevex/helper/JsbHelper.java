/*
 * Bridges calls from the game side to native handling. init turns the DeviceInfo identity and MAC
 * into a JSON channel string, and stores the app version name and a Handler in static fields.
 * doEvent and DCInit then post Messages to that Handler, while the DC* and purchase methods
 * forward directly to AnalyticsHelper and SdkHelper. All state is static, so init must run before
 * doEvent or DCInit, and both getters return "" until then.
 */
package com.cynevex.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sdk.hepler.AnalyticsHelper;
import com.sdk.hepler.SdkHelper;

import org.json.JSONObject;

public class JsbHelper {
    private static String mVersionName =
            "";
    private static String mChannelInfo =
        "";
    private static JsbHelper sJsbHelper;
    private static Handler mHandler;

    /**
     * Lazily creates the single instance on first call.
     */
    public static JsbHelper getInstance() {
        if (sJsbHelper == null) {
            sJsbHelper = new JsbHelper();
        }
        return sJsbHelper;
    }

    public void init(Context context,
            String channelId,
            String channelName,
            String loginId,
            String loginType,
            Handler handler) {
        // Building the identity can read and write preferences and external storage, and init does
        // that work on the calling thread.
        DeviceInfo deviceInfo =
                new DeviceInfo(context);
        mVersionName =
                Util.getAppVersionName(context);
        mHandler = handler;
        // Holds channelId, channelName, loginId, loginType, identity and mac. JSONObject.put with
        // a null value removes the key, so a null mac leaves it out. If any put throws,
        // getChannelInfo returns null.
        JSONObject object =
                new JSONObject();
        try {
            object.put("channelId", channelId);
            object.put("channelName", channelName);
            object.put("loginId", loginId);
            object.put("loginType", loginType);
            object.put("identity",
                    deviceInfo.getIdentity());
            object.put("mac", deviceInfo.getMac());
            mChannelInfo = object.toString();
        } catch (Exception e) {
            mChannelInfo = null;
        }
    }

    public static String getVersionName() {
        return mVersionName;
    }

    public static String getChannelInfo() {
        return mChannelInfo;
    }

    /**
     * Sends eventId as what and info as obj. mHandler is null before init, and sendMessage would
     * then throw NullPointerException; the message is handled on the Handler's own thread.
     */
    public static void doEvent(int eventId,
            String info) {
        Message msg =
                new Message();
        msg.what = eventId;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    /**
     * Behaves like doEvent with EventId_AnalyticsInit, passing the game id as the message object.
     */
    public static void DCInit(String szGameId) {
        Message msg =
                new Message();
        msg.what =
            EventMessage.EventId_AnalyticsInit;
        msg.obj = szGameId;
        mHandler.sendMessage(msg);
    }

    public static void DCLogin(String szAccountID) {
        AnalyticsHelper.login(szAccountID);
    }

    public static void DCLogout() {
        AnalyticsHelper.logout();
    }

    public static void DCSetLevel(int level) {
        AnalyticsHelper.setLevel(level);
    }

    public static void DCItemBuy(String szId,
            String szItemName,
            int iCount,
            int iAmount,
            String szType) {
        AnalyticsHelper
                .itemBuy(szId, szItemName, iCount, iAmount, szType);
    }

    public static void DCItemGet(String szId,
            String szItemName,
            int iCount,
            String szType) {
        AnalyticsHelper
                .itemGet(szId, szItemName, iCount, szType);
    }

    public static void DCItemConsume(String szId,
            String szItemName,
            int iCount,
            String szType) {
        AnalyticsHelper.itemConsume(szId, szItemName, iCount, szType);
    }

    /**
     * Long.valueOf throws NumberFormatException for text that is not a whole number, such as
     * "12.5", and the exception reaches the caller.
     */
    public static void DCSetCoinNum(String szNum, String szCoinType) {
        AnalyticsHelper.setCoinNum(Long.valueOf(szNum), szCoinType);
    }

    public static void DCGain(String szReason,
            String szCoinType,
            String szNum,
            String szRemainingCoin) {
        // Both amounts are parsed before the call, so a non-numeric string in either one stops it
        // before AnalyticsHelper is reached; DCLost below behaves the same.
        AnalyticsHelper.gain(szReason, szCoinType, Long.valueOf(szNum),
                Long.valueOf(szRemainingCoin));
    }

    public static void DCLost(String szReason,
            String szCoinType,
            String szNum,
            String szRemainingCoin) {
        AnalyticsHelper.lost(szReason, szCoinType, Long.valueOf(szNum),
                Long.valueOf(szRemainingCoin));
    }
    public static void queryPurchases() {
        SdkHelper.getInstance().queryPurchases();
    }

    public static void DCReportError(String szErrorName,
            String szErrorInfo) {
        AnalyticsHelper.reportError(szErrorName, szErrorInfo);
    }

    public static void consume(String productId, int errCode) {
        SdkHelper.getInstance().consume(productId, errCode);
    }
}
