/*
 * Stateless static helpers shared by the package. They read manifest meta-data and the app version
 * name, show a toast on the UI thread, and build a two-button dialog that reports the choice
 * through an SdkCallBack. They also log at error level and encode strings with Triple DES and
 * Base64. The methods are independent and can be called in any order.
 */
package com.cynevex.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.sdk.hepler.SdkCallBack;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Util {
    /**
     * Returns the meta-data value through toString, so numbers and booleans come back as text. It
     * returns null for a null activity, an empty key, a missing key or an unknown package.
     */
    static public String getMetaDataString(Activity activity,
            String strKey) {
        if (activity == null
                || TextUtils.isEmpty(strKey)) {
            return null;
        }
        Object obj = null;
        try {
            PackageManager pm =
                    activity.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai =
                        pm.getApplicationInfo(
                                activity.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (ai != null
                        && ai.metaData != null) {
                    obj =
                            ai.metaData.get(strKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    /**
     * Returns 0 when the key is missing, the value is not an int, or the inputs are null or empty,
     * so 0 cannot be told apart from an absent entry.
     */
    static public int getMetaDataInt(Activity activity,
            String strKey) {
        if (activity == null
                || TextUtils.isEmpty(strKey)) {
            return 0;
        }
        int result = 0;
        try {
            PackageManager pm =
                    activity.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai =
                        pm.getApplicationInfo(
                                activity.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (ai != null
                        && ai.metaData != null) {
                    result =
                            ai.metaData.getInt(strKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void showToast(final Activity activity,
            final String msg) {
        // Posts to the UI thread so it can be called from any thread; the activity must not be
        // null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        activity.getApplicationContext(),
                        msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi =
                    context.getPackageManager()
                            .getPackageInfo(
                                    context.getPackageName(), 0);
            versionName =
                    pi.versionName;
            if (versionName == null
                    || versionName.length() <= 0) {
                return "1.0.0.0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static AlertDialog createDialog(final Context context,
            final CharSequence title,
            final CharSequence message,
            final CharSequence leftName,
            final CharSequence rightName,
            final SdkCallBack callBack) {
        // The dialog cannot be cancelled, so it closes only through a button. The positive button,
        // labelled leftName, reports event 600 and the negative one, labelled rightName, reports
        // 601, each with null data and before dismissing.
        AlertDialog alertDialog =
                new AlertDialog.Builder(
                        context).setTitle(title)
                        .setMessage(message).setCancelable(false)
                        .setPositiveButton(leftName,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        if (callBack != null) {
                                            callBack
                                                    .onEvent(600, null);
                                        }
                                        dialogInterface.dismiss();
                                    }
                                })
                        .setNegativeButton(rightName,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        if (callBack != null) {
                                            callBack
                                                    .onEvent(601, null);
                                        }
                                        dialogInterface.dismiss();
                                    }
                                })
                        .create();
        return alertDialog;
    }

    /**
     * All logging in the package goes out at error level under the given tag.
     */
    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Encrypts strIn with Triple DES in CBC mode. The key is the first 24 bytes of key in the
     * platform default charset, and the IV comes from desIV, which must be 8 bytes. The UTF-8
     * plaintext is padded, encrypted and returned as Base64 without line breaks; any failure, such
     * as a key shorter than 24 bytes, returns null.
     */
    public static String toEncrypt(String key,
                                   String desIV,
                                   String strIn) {
        try {
            DESedeKeySpec dks =
                    new DESedeKeySpec(
                            key.getBytes());
            SecretKey seckey =
                    SecretKeyFactory.getInstance("desede")
                            .generateSecret(dks);
            Cipher cipher =
                    Cipher.getInstance("desede/CBC/PKCS7Padding");
            IvParameterSpec ivSpec =
                    new IvParameterSpec(desIV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, seckey, ivSpec);
            byte[] encrypted =
                    cipher.doFinal(strIn.getBytes("utf-8"));
            return new String(Base64.encode(encrypted, Base64.NO_WRAP),
                    "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the UTF-8 bytes of str as Base64 without line breaks, an encoding reversible without
     * any key. A null str ends in null through the caught exception.
     */
    public static String Base64Encrypt(String str) {
        try {
            return Base64
                    .encodeToString(str.getBytes("utf-8"),
                            Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
