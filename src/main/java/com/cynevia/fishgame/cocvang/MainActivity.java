/*
 * Routes the game's requests to the payment SDK, analytics, the clipboard and the browser, always
 * on the main thread. On create it gives JsbHelper four manifest meta-data values and mHandler;
 * each event then arrives as a message whose what picks the action and whose obj carries its
 * string argument. The Init message hands mCallBack to SdkHelper, and SdkHelper reports payment
 * results back through it as numeric codes. The pause and resume hooks pass the activity's
 * lifecycle on to analytics.
 */
package com.cynevia.fishgame.cocvang;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynevex.helper.EventMessage;
import com.cynevex.helper.JsbHelper;
import com.cynevex.helper.Util;
import com.sdk.hepler.AnalyticsHelper;
import com.sdk.hepler.SdkCallBack;
import com.sdk.hepler.SdkHelper;

public class MainActivity extends Activity {
    public static final String TAG = "MainActivity";

    /**
     * Only codes 500, 501 and 502 show a toast (success, failure, cancel); every other code, such
     * as the 503 to 505 the tests read back, is only logged.
     */
    private final SdkCallBack mCallBack = new SdkCallBack() {
        @Override
        public void onEvent(int code, String msg) {
            Util.LogE(TAG, "onEvent: " + code + ", " + msg);
            switch (code) {
                case 500:
                    Util.showToast(MainActivity.this, getString(R.string.pay_success));
                    break;
                case 501:
                    Util.showToast(MainActivity.this, getString(R.string.pay_failed));
                    break;
                case 502:
                    Util.showToast(MainActivity.this, getString(R.string.pay_cancel));
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, so SDK, clipboard and startActivity calls run on the UI thread
     * whichever thread posted the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // obj is cast before the switch, so a message whose obj is not a String throws
            // ClassCastException for every event id.
            String info = (String) msg.obj;
            switch (msg.what) {
                case EventMessage.EventId_Init:
                    SdkHelper.getInstance().init(MainActivity.this, mCallBack);
                    break;
                case EventMessage.EventId_Login:
                    SdkHelper.getInstance().login();
                    break;
                case EventMessage.EventId_Pay:
                    SdkHelper.getInstance().pay(info);
                    break;
                case EventMessage.EventId_Exit:
                    // The SDK and analytics are told first, because finish() ends the activity
                    // they were given.
                    SdkHelper.getInstance().onExit();
                    AnalyticsHelper.exit();
                    finish();
                    break;
                case EventMessage.EventId_AnalyticsInit:
                    AnalyticsHelper.init(MainActivity.this, info, JsbHelper.getVersionName());
                    break;
                case EventMessage.EventId_Copy:
                    ClipboardManager clipboard =
                            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", info));
                    Util.showToast(MainActivity.this, getString(R.string.str_copy));
                    break;
                case EventMessage.EventId_OpenURL:
                    // Uri.parse accepts any string; if no installed app can view the result,
                    // startActivity throws ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info)));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A meta-data key missing from the manifest reaches init as null, as the tests check for
        // getMetaDataString.
        JsbHelper.getInstance().init(this,
                Util.getMetaDataString(this, "channelId"),
                Util.getMetaDataString(this, "channelName"),
                Util.getMetaDataString(this, "loginId"),
                Util.getMetaDataString(this, "loginType"),
                mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onResume(this);
    }
}
