package com.braneza.ecmobile;

import android.os.Environment;

public class CacheManage {
    // Where the image loader keeps its files; WeChat reads the shared pictures from here
    public static String getCacheFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ecmobile/cache";
    }
}
