/*
 * Drives MainActivity the way the game script does, through JsbHelper.doEvent and the static
 * JsbHelper calls. The tests check the toasts, clipboard, started intents and the SDK events that
 * MainActivity logs. Every test starts a new activity and sends Init, so billing is already
 * connected. BillingClient.setNextFlowResponse picks each purchase's outcome. Owned purchases sit
 * in BillingClient's static list, so each test consumes whatever it buys. The last tests call Util
 * directly: meta-data lookups, Triple DES with Base64, and the dialog button codes.
 */
package com.cynevia.fishgame.cocvang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.cynevex.helper.EventMessage;
import com.cynevex.helper.JsbHelper;
import com.cynevex.helper.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Start-up reads and writes the identity file on external storage, so storage must be
        // mounted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        // Init must come first: it gives SdkHelper its callback and connects billing, which the
        // ready toast in initConnectsBilling shows.
        send(EventMessage.EventId_Init, null);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void send(int eventId, String info) {
        JsbHelper.doEvent(eventId, info);
        // Draining the main looper runs the handler for the posted event, so its toasts and logs
        // exist before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages of every SdkCallBack event with this code, as MainActivity logs them. */
    private static List<String> events(int code) {
        List<String> msgs = new ArrayList<>();
        // MainActivity logs "onEvent: 505, {...}" for a code 505 event; with this prefix only the
        // text after the comma is kept.
        String prefix = "onEvent: " + code + ", ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.startsWith(prefix)) {
                msgs.add(item.msg.substring(prefix.length()));
            }
        }
        return msgs;
    }

    private static void buy(String productId) {
        // Only the next flow is OK and later ones go back to unpaid, so each buy call buys exactly
        // one product, named by payCode.
        BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.OK);
        send(EventMessage.EventId_Pay, "{\"payCode\":\"" + productId + "\"}");
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void initConnectsBilling() {
        assertEquals("The BillingClient is ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionNameComesFromManifest() {
        // The version name comes from the build configuration, so this value must change with it.
        assertEquals("1.0.8.24", JsbHelper.getVersionName());
    }

    @Test
    public void channelInfoHoldsManifestValuesAndIdentity() throws Exception {
        JSONObject info = new JSONObject(JsbHelper.getChannelInfo());
        assertEquals("1001", info.getString("channelId"));
        assertEquals("GooglePlay", info.getString("channelName"));
        assertEquals("google", info.getString("loginId"));
        assertEquals("1", info.getString("loginType"));
        // The identity is always 32 lower-case hex digits, the form of an MD5 hex string.
        assertTrue(info.getString("identity").matches("[0-9a-f]{32}"));
        assertEquals(1, Util.getMetaDataInt(activity, "loginType"));
        // A missing key gives 0 from getMetaDataInt and null from getMetaDataString.
        assertEquals(0, Util.getMetaDataInt(activity, "absent"));
        assertNull(Util.getMetaDataString(activity, "absent"));

        // Below API 23 with wifi off, the connection info has no MAC address.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(noMac);
        // Clearing the saved preferences stops start() from reusing the identity, so it has to
        // build one again, this time with no MAC address.
        activity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only for this one start and restored in finally, so later tests see
        // the real level even if start() throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Start-up still finishes with no MAC address and fills in the manifest values.
        assertEquals("1001", new JSONObject(JsbHelper.getChannelInfo()).getString("channelId"));
    }

    @Test
    public void identityIsKeptAcrossRestartsAndReadBackFromItsFile() throws Exception {
        String identity = new JSONObject(JsbHelper.getChannelInfo()).getString("identity");
        // A full pause, stop and destroy followed by a new start must give the same identity.
        controller.pause().stop().destroy();
        start();
        assertEquals(identity, new JSONObject(JsbHelper.getChannelInfo()).getString("identity"));

        // With the preferences cleared, the identity can only come from the file on external
        // storage, so the value written there must come back unchanged.
        activity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
        File file = new File(Environment.getExternalStorageDirectory(),
                "data/.system_db/.com.system.db/.system_db_key");
        FileOutputStream out = new FileOutputStream(file);
        out.write("0123456789abcdef0123456789abcdef".getBytes("utf-8"));
        out.close();
        start();
        assertEquals("0123456789abcdef0123456789abcdef",
                new JSONObject(JsbHelper.getChannelInfo()).getString("identity"));
    }

    @Test
    public void payIsLeftUnpaidAndBadRequestsSendNothing() {
        // With no flow response set, the purchase ends as USER_CANCELED, which becomes event 502
        // and the cancel toast.
        send(EventMessage.EventId_Pay, "{\"payCode\":\"gem_10\"}");
        assertEquals(1, events(502).size());
        assertEquals(string(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());

        // An empty payCode is refused with a toast and never reaches billing.
        send(EventMessage.EventId_Pay, "{\"payCode\":\"\"}");
        assertEquals("商品ID无效", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // A payCode that is not JSON shows no toast and sends no event: the only MainActivity log
        // line is still the single 502 from the first request.
        send(EventMessage.EventId_Pay, "gem_10");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, ShadowLog.getLogsForTag(MainActivity.TAG).size());
    }

    @Test
    public void paidPurchaseIsReportedThenConsumed() throws Exception {
        // The paid purchase comes back as event 505 with its signature and original JSON; the
        // productId in that JSON is the payCode.
        buy("gem_10");
        List<String> purchases = events(505);
        assertEquals(1, purchases.size());
        JSONObject purchase = new JSONObject(purchases.get(0));
        assertTrue(purchase.getString("dataSignature").length() > 0);
        assertEquals("gem_10",
                new JSONObject(purchase.getString("originalJson")).getString("productId"));

        // Consuming by product id gives event 500 and the success toast, and empties the owned
        // list, so the query after it sends no 504.
        JsbHelper.consume("gem_10", 0);
        assertEquals(1, events(500).size());
        assertEquals(string(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        JsbHelper.queryPurchases();
        assertTrue(events(504).isEmpty());
    }

    @Test
    public void ownedPurchasesAreReportedInOneEventByOrderId() throws Exception {
        // With nothing owned the query sends no event at all, not an empty 504.
        JsbHelper.queryPurchases();
        assertTrue(events(504).isEmpty());

        buy("gem_10");
        buy("gem_50");
        // Two owned purchases come back as one 504 event: a JSON object with one entry per
        // orderId.
        JsbHelper.queryPurchases();
        List<String> owned = events(504);
        assertEquals(1, owned.size());
        JSONObject byOrderId = new JSONObject(owned.get(0));
        assertEquals(2, byOrderId.length());
        String orderId = byOrderId.keys().next();
        // Each entry holds nPayCode as the productId, strAskTime as the purchaseTime, and
        // strOrderId as an object carrying the originalJson.
        JSONObject entry = byOrderId.getJSONObject(orderId);
        JSONObject originalJson = new JSONObject(
                entry.getJSONObject("strOrderId").getString("originalJson"));
        assertEquals(orderId, originalJson.getString("orderId"));
        assertEquals(originalJson.getString("productId"), entry.getString("nPayCode"));
        assertEquals(originalJson.getLong("purchaseTime"), entry.getLong("strAskTime"));

        // Both products are consumed, leaving the static owned list empty for the tests that
        // follow.
        JsbHelper.consume("gem_10", 0);
        JsbHelper.consume("gem_50", 0);
        assertEquals(2, events(500).size());
    }

    @Test
    public void unavailableBillingIsReported() {
        // gem_10 is still owned here, so the BILLING_UNAVAILABLE flow gives event 503 and also a
        // 504 listing the owned purchase, with no explicit query.
        buy("gem_10");
        BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        send(EventMessage.EventId_Pay, "{\"payCode\":\"gem_10\"}");
        assertEquals(1, events(503).size());
        assertEquals(1, events(504).size());
        // Consumed so the next case, and later tests, start with nothing owned.
        JsbHelper.consume("gem_10", 0);

        // SERVICE_UNAVAILABLE is reported differently: it gives event 501 and the failure toast.
        BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        send(EventMessage.EventId_Pay, "{\"payCode\":\"gem_10\"}");
        assertEquals(1, events(501).size());
        assertEquals(string(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTextOnClipboard() {
        send(EventMessage.EventId_Copy, "invite-42");
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.str_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlStartsViewIntent() {
        send(EventMessage.EventId_OpenURL, "https://example.com/news");
        // Robolectric records the started intent instead of resolving it, so the test needs no
        // browser.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void exitFinishesActivity() {
        send(EventMessage.EventId_Exit, null);
        assertTrue(activity.isFinishing());
    }

    /**
     * These calls are only checked to return; DCSetCoinNum rejects a count that is not a number
     * with NumberFormatException.
     */
    @Test
    public void loginAndAnalyticsCallsReturn() {
        send(EventMessage.EventId_Login, null);
        JsbHelper.DCInit("game-1");
        // Analytics init arrives as a posted message, so the looper is drained before DCLogin uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        JsbHelper.DCLogin("player-1");
        JsbHelper.DCGain("reward", "gold", "10", "110");
        assertThrows(NumberFormatException.class, () -> JsbHelper.DCSetCoinNum("ten", "gold"));
    }

    @Test
    public void utilEncryptsAndEncodes() throws Exception {
        // DESede needs at least 24 key bytes, and CBC mode needs an IV of one 8-byte block.
        String key = "0123456789abcdefghijklmn";
        String iv = "12345678";
        String encrypted = Util.toEncrypt(key, iv, "payload");
        // Decrypting separately with the same key, IV and padding shows toEncrypt's output format:
        // DESede/CBC/PKCS7 ciphertext in Base64 with no line breaks.
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(key.getBytes())),
                new IvParameterSpec(iv.getBytes()));
        assertEquals("payload",
                new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "utf-8"));
        // Base64Encrypt is plain Base64: the 7 bytes of "payload" give 12 characters, ending in
        // two padding signs.
        assertEquals("cGF5bG9hZA==", Util.Base64Encrypt("payload"));
    }

    @Test
    public void dialogButtonsReportTheirCodes() {
        List<Integer> codes = new ArrayList<>();
        // The listener gets code 600 for the positive button and 601 for the negative one.
        AlertDialog dialog = Util.createDialog(activity, "Quit", "Leave the game?", "Yes", "No",
                (code, msg) -> codes.add(code));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A click dismisses an AlertDialog, so the dialog is shown again before the second click.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through posted messages, so the looper is drained
        // before the codes are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(600, 601), codes);
    }
}
