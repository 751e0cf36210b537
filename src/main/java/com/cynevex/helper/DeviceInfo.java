/*
 * Builds and caches a device identity for this app. Each identifier getter (telephony device id, a
 * digit string derived from Build field lengths, Android ID, MAC address, random UUID) first
 * returns any non-empty value cached in the private "deviceInfo" preferences, and otherwise
 * queries the platform and caches only non-empty results. getIdentity ties them together. It
 * prefers the identity cached in preferences, then one read back from a file on external storage.
 * Only when neither exists does it hash the concatenated identifiers with MD5Helper and write the
 * hash to that file, so the value outlives a cleared preferences store.
 */
package com.cynevex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class DeviceInfo {
    private static final String TAG =
            "DeviceInfo";
    private static final String KEY_DEV_ID =
            "dev_id";
    private static final String KEY_DEV_UNIQUE_ID =
            "dev_uniqueId";
    private static final String KEY_DEV_ANDROID_ID =
            "dev_androidId";
    private static final String KEY_DEV_MAC =
            "dev_mac";
    private static final String KEY_DEV_UUID =
            "dev_uuid";
    private static final String KEY_DEV_IDFA =
            "dev_idfa";
    /**
     * SAVE_PATH and FILE_NAME are joined by both saveFile and readSDFile, under the external
     * storage root or under the download cache directory when storage is not mounted. Both methods
     * must build the same path or a stored identity is never found again.
     */
    private static final String SAVE_PATH =
            "data/.system_db/.com.system.db";
    private static final String FILE_NAME =
            ".system_db_key";

    /**
     * Used for system service, content resolver and application context lookups; getAndroidId
     * returns "" when it is null.
     */
    private Context mContext = null;
    private SharedPreferences mDeviceInfo;

    DeviceInfo(Context context) {
        mContext = context;
        mDeviceInfo = context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * read right after this call already sees the new value.
     */
    private void saveValue(String key,
            String value) {
        SharedPreferences.Editor editor =
            mDeviceInfo.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A missing key yields "", which every getter treats as a cache miss; a value that is cached
     * is therefore never empty.
     */
    private String getValue(String key) {
        return mDeviceInfo.getString(key, "");
    }

    /**
     * 获取设备id
     */
    private String getDeviceId() {
        String dev_id =
            getValue(KEY_DEV_ID);
        // A non-empty cached id wins, so the telephony service is queried only until one non-empty
        // id has been stored.
        if (!TextUtils.isEmpty(dev_id)) {
            Util.LogE(TAG, "getLocalDeviceId = " + dev_id);
            return dev_id;
        }
        String deviceId = null;
        // Any exception, such as a SecurityException when the phone-state permission is absent,
        // leaves the result null. A null or empty id is not cached, so the query is retried on the
        // next call.
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) mContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId =
                    telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                saveValue(KEY_DEV_ID, deviceId);
            }
        } catch (Exception e) {
            deviceId = null;
        }
        return deviceId;
    }

    /**
     * 获取设备唯一标识
     */
    @SuppressWarnings("deprecation")
    private String getUniqueId() {
        String dev_uniqueId =
            getValue(KEY_DEV_UNIQUE_ID);
        if (!TextUtils
                .isEmpty(dev_uniqueId)) {
            Util.LogE(TAG, "getLocalUniqueId = " + dev_uniqueId);
            return dev_uniqueId;
        }
        // Each Build field adds the last digit of its length. For example, a BOARD of 7 characters
        // adds "7" and a MODEL of 12 adds "2". The result is "35" plus 13 digits, 15 characters in
        // all, and depends only on build strings.
        String uniqueId =
            "35"
            + (Build.BOARD.length() % 10)
            + (Build.BRAND.length() % 10)
            + (Build.CPU_ABI.length() % 10)
            + (Build.DEVICE.length() % 10)
            + (Build.DISPLAY.length() % 10)
            + (Build.HOST.length() % 10)
            + (Build.ID.length() % 10)
            + (Build.MANUFACTURER.length() % 10)
            + (Build.MODEL.length() % 10)
            + (Build.PRODUCT.length() % 10)
            + (Build.TAGS.length() % 10)
            + (Build.TYPE.length() % 10)
            + (Build.USER.length() % 10);
        if (!TextUtils
                .isEmpty(uniqueId)) {
            saveValue(KEY_DEV_UNIQUE_ID, uniqueId);
        }
        return uniqueId;
    }

    /**
     * 获取设备AndroidId
     */
    private String getAndroidId() {
        if (mContext == null) {
            return "";
        }
        String dev_androidId =
            getValue(KEY_DEV_ANDROID_ID);
        if (!TextUtils
                .isEmpty(dev_androidId)) {
            Util.LogE(TAG, "getLocalAndroidId = " + dev_androidId);
            return dev_androidId;
        }
        // Queried only on a cache miss; a null or empty value is returned as is and not stored.
        String androidId =
                Settings.Secure.getString(
                        mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            saveValue(KEY_DEV_ANDROID_ID, androidId);
        }
        return androidId;
    }

    public String getMac() {
        String dev_mac =
            getValue(KEY_DEV_MAC);
        if (!TextUtils
                .isEmpty(dev_mac)) {
            Util.LogE(TAG, "getLocalMac = " + dev_mac);
            return dev_mac;
        }
        // mac starts as the empty cached value. On API 23 and above the WifiManager lookup is
        // skipped and getMac60 is used directly.
        String mac = dev_mac;
        if (Build.VERSION.SDK_INT >= 23) {
            mac = getMac60();
        } else {
            WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // The WifiManager address is lower-cased so it matches the form the other readers
                // produce. An empty address or 02:00:00:00:00:00 falls back to getMac60.
                mac = wifiManager.getConnectionInfo()
                        .getMacAddress();
                if (mac != null) {
                    mac = mac.toLowerCase();
                }
                if (TextUtils.isEmpty(mac)
                        || "02:00:00:00:00:00".equals(mac)) {
                    mac = getMac60();
                }
            }
        }
        // 02:00:00:00:00:00 is turned into null here, so it is neither cached nor returned as an
        // address; callers must handle a null result.
        if ("02:00:00:00:00:00".equals(mac)) {
            mac = null;
        }
        if (!TextUtils.isEmpty(mac)) {
            saveValue(KEY_DEV_MAC, mac);
        }
        return mac;
    }

    /**
     * The sysfs read runs first; the NetworkInterface lookup is used only when that gives an empty
     * string or 02:00:00:00:00:00, and that fallback can itself return "" or null.
     */
    private String getMac60() {
        String mac60 = getMacFromSysFs();
        if (TextUtils.isEmpty(mac60)
                || "02:00:00:00:00:00".equals(mac60)) {
            mac60 = getMacFromNetworkInterface();
        }
        return mac60;
    }

    /**
     * Reads the wlan0 address via shell, falling back to eth0.
     */
    private String getMacFromSysFs() {
        // result only records whether the wlan0 read produced text, while mac is the value
        // returned on that path.
        String result = "";
        String mac = "";
        Process process = null;
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            // Runs cat as a child process and keeps only the first output line, trimmed. A missing
            // file gives no lines, so result stays empty.
            process =
                    Runtime.getRuntime()
                            .exec("cat /sys/class/net/wlan0/address ");
            ir =
                    new InputStreamReader(
                            process.getInputStream());
            input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
            result = mac;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the child process destroyed even after a failure, so the
            // process does not linger.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        // eth0 is read directly only when wlan0 gave nothing. Its text is upper-cased and cut to
        // 17 characters, the length of six colon-separated hex pairs, so "aa:bb:cc:dd:ee:ff"
        // followed by a newline becomes "AA:BB:CC:DD:EE:FF". Shorter text makes substring throw;
        // that is caught and the empty mac is returned.
        if (result == null || "".equals(result)) {
            try {
                return loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase()
                        .substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The wlan0 value is returned lower-cased.
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toLowerCase();
        }
        return mac;

    }

    /**
     * Reads the hardware address of the wlan0 network interface.
     */
    private String getMacFromNetworkInterface() {
        try {
            List<NetworkInterface> all =
                Collections.list(NetworkInterface.getNetworkInterfaces());
            // Only the interface named wlan0, in any letter case, is used. If none exists the loop
            // ends and null is returned, and an exception from the enumeration also ends in null.
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes =
                        nif.getHardwareAddress();
                // An interface without a hardware address yields "" rather than null.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder builder =
                        new StringBuilder();
                // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A, 0x1B
                // give "0A:1B:". The trailing colon is then removed and the text lower-cased to
                // "0a:1b".
                for (byte b : macBytes) {
                    builder.append(String.format("%02X:",b));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length()-1);
                }
                String str = builder.toString();
                if (!TextUtils.isEmpty(str)) {
                    str = str.toLowerCase();
                }
                return str;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private String loadFileAsString(String filePath)
            throws Exception {
        // The reader is closed only when loading succeeds; any exception propagates to the caller.
        FileReader reader =
                new FileReader(filePath);
        String fileContents =
                loadReaderAsString(reader);
        reader.close();
        return fileContents;
    }

    private String loadReaderAsString(Reader reader)
            throws Exception {
        StringBuilder builder =
                new StringBuilder();
        char[] buffer =
                new char[4096];
        // Reads up to 4096 chars per call and appends exactly the count returned, stopping when
        // read reports -1 at end of stream; an empty file gives "".
        int readLength =
                reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * Produces 32 hex characters from a random UUID with its dashes removed and stores them, so
     * later calls return the same value until preferences are cleared.
     */
    private String getUUID() {
        String dev_uuid =
                getValue(KEY_DEV_UUID);
        if (TextUtils.isEmpty(dev_uuid)) {
            dev_uuid =
                    UUID.randomUUID().toString().replace("-", "");
            saveValue(KEY_DEV_UUID, dev_uuid);
        }
        return dev_uuid;
    }

    /**
     * 保存文件到SD卡中
     */
    private void saveFile(String content) {
        // Uses the same path choice as readSDFile: the external storage root when mounted,
        // otherwise the download cache directory.
        String filePath = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            filePath =
                    Environment.getExternalStorageDirectory()
                            .toString()
                            + File.separator
                            + SAVE_PATH
                            + File.separator
                            + FILE_NAME;
        } else {
            filePath =
                    Environment.getDownloadCacheDirectory()
                            .toString()
                            + File.separator
                            + SAVE_PATH
                            + File.separator
                            + FILE_NAME;
        }
        try {
            File file = new File(filePath);
            // Writes only when the file does not exist yet, creating parent directories first. An
            // existing file is left untouched, so the first identity written stays in place.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
                FileOutputStream outStream =
                        new FileOutputStream(file);
                outStream.write(content.getBytes());
                outStream.close();
            } else {
                Util.LogE(TAG, "saveFile 文件已存在:" + filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SD卡读取保存的idfa
     */
    private String readSDFile() {
        String res = null;
        try {
            String filePath = null;
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                filePath =
                        Environment.getExternalStorageDirectory()
                                .toString()
                                + File.separator
                                + SAVE_PATH
                                + File.separator
                                + FILE_NAME;
            } else {
                filePath =
                        Environment.getDownloadCacheDirectory()
                                .toString()
                                + File.separator
                                + SAVE_PATH
                                + File.separator
                                + FILE_NAME;
            }
            File file = new File(filePath);
            FileInputStream fis =
                new FileInputStream(file);
            // available() is taken as the whole file length and a single read fills the buffer. A
            // missing file throws FileNotFoundException, which is caught, so null is returned.
            int length = fis.available();
            byte[] buffer =
                    new byte[length];
            fis.read(buffer);
            res =
                    new String(buffer, "utf-8");
            fis.close();
            Util.LogE(TAG, "readSDFile res:" + res);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 生成idfa,MD5加密;
     */
    public String getIdentity() {
        // The lookup order is preferences, then the external-storage file (copied into preferences
        // when found), then a freshly computed hash.
        String localidfa = getValue(KEY_DEV_IDFA);
        if (!TextUtils.isEmpty(localidfa)) {
            Util.LogE(TAG, "localidfa:" + localidfa);
            return localidfa;
        }
        String fileidfa =
                readSDFile();
        if (!TextUtils.isEmpty(fileidfa)) {
            Util.LogE(TAG, "fileidfa:" + fileidfa);
            saveValue(KEY_DEV_IDFA, fileidfa);
            return fileidfa;
        }
        // StringBuilder appends a null part as the text "null", so an unavailable identifier still
        // shapes the hashed input. getUUID is used only when the builder stays empty.
        StringBuilder sb =
                new StringBuilder();
        sb.append(getDeviceId());
        sb.append(getUniqueId());
        sb.append(getAndroidId());
        sb.append(getMac());
        String idfa = MD5Helper.getMD5(sb.length() > 0 ? sb.toString() : getUUID());
        Util.LogE(TAG, "idfa:" + idfa);
        // The new hash is written to the file but not to preferences. The next call therefore
        // reads it back from the file and copies it into preferences at that point.
        saveFile(idfa);
        return idfa;
    }
}
