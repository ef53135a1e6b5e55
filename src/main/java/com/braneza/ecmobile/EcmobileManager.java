/*
 * Each getter passes one fixed key to getMetaData, which reads it from the application's manifest
 * meta-data.
 */
package com.braneza.ecmobile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

// The app's keys, read from the manifest's meta-data; null when absent
public class EcmobileManager {
    public static String getUmengKey(Context context) {
        return getMetaData(context, "UMENG_APPKEY");
    }

    public static String getWeixinAppId(Context context) {
        return getMetaData(context, "WEIXIN_APPID");
    }

    public static String getPushKey(Context context) {
        return getMetaData(context, "JPUSH_APPKEY");
    }

    private static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none. getString returns null for a
            // missing key or a value not stored as a string.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives the same null result as an absent key.
            return null;
        }
    }
}
