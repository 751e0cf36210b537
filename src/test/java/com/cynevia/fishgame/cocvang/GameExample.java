/*
 * Runs one scripted session against MainActivity under Robolectric and prints what comes back
 * instead of asserting it. Every event goes through JsbHelper.doEvent, the same entry
 * MainActivityTest uses. The session runs in the app's order: init first, then copy, a purchase
 * request and exit. It ends by printing the activity's finishing flag and the log lines tagged
 * MainActivity or SdkHelper.
 */
package com.cynevia.fishgame.cocvang;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.cynevex.helper.EventMessage;
import com.cynevex.helper.JsbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The README's example: plays the game script's part against MainActivity and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private static void send(int eventId, String info) {
        JsbHelper.doEvent(eventId, info);
        // The event arrives as a queued message, so without draining the main looper the handler
        // would not yet have run and the toast read below would be an earlier one.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("event " + eventId + " " + info + " -> toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void play() {
        // Start-up keeps the device identity in a file on external storage, so storage is marked
        // mounted before setup() runs create, start and resume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(EventMessage.EventId_Init, null);
        System.out.println("version: " + JsbHelper.getVersionName());
        System.out.println("channel info: " + JsbHelper.getChannelInfo());
        send(EventMessage.EventId_Copy, "ROOM-2048");
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        send(EventMessage.EventId_Pay, "{\"payCode\":\"gem_10\"}");
        // The pay request above was left unpaid, so nothing is owned and this query reports no
        // purchase event.
        JsbHelper.queryPurchases();
        send(EventMessage.EventId_Exit, null);
        System.out.println("finishing: " + activity.isFinishing());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the activity's and SdkHelper's tags are printed, which leaves out framework log
            // noise.
            if (item.tag.equals(MainActivity.TAG) || item.tag.equals("SdkHelper")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
    }
}
