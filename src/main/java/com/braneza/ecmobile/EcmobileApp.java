/*
 * Sets up the application on start. BeeFrameworkApp's onCreate runs first and records the
 * instance. Next come two image display option sets and the global image loader, whose disc cache
 * sits in the folder CacheManage gives. The Model database layer is initialized last.
 */
package com.braneza.ecmobile;

import com.braneza.BeeFramework.BeeFrameworkApp;
import com.external.activeandroid.Model;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class EcmobileApp extends BeeFrameworkApp {
    public static DisplayImageOptions options;
    public static DisplayImageOptions options_weixin;

    @Override
    public void onCreate() {
        super.onCreate();
        // Regular images are cached in memory and on disc. The share options below cache on disc
        // only, so a shared picture lands as a file but uses no memory cache.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        // Pictures to share must stand as files in the cache folder
        options_weixin = new DisplayImageOptions.Builder().cacheOnDisc().build();

        // A cached image is named after the last segment of its URL
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .discCache(new UnlimitedDiscCache(new File(CacheManage.getCacheFolder()), new FileNameGenerator() {
                    public String generate(String imageUri) {
                        return imageUri.substring(imageUri.lastIndexOf('/') + 1);
                    }
                })).build();
        ImageLoader.getInstance().init(config);

        Model.initialize(this);
    }
}
