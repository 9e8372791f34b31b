/*
 * Application entry that keeps the application context in a static field and configures the global
 * image loader before any activity runs, so the adapters can call ImageLoader.getInstance()
 * without initializing it. It also enables app logging, turns off debug logging in the device tool
 * and download modules, and prepares their directories.
 */
package com.torneren.V3.car;

import android.app.Application;
import android.content.Context;

import com.torneren.V3.car.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.meltelin.un.tool.download.UNDLLog;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNLog;

public class TornerenApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initImageLoader(getApplicationContext());
        LogUtil.setEnabled(true);
        UNLog.isDebug = false;
        UNDLLog.isDebug = false;
        CCGlobal.initDirs();
    }

    private static void initImageLoader(Context context) {
        // The loader uses five threads at priority 3, serves the newest requests first (LIFO),
        // caches one size per image in memory, and keeps a 50 MB disk cache whose file names are
        // MD5 hashes of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(4 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }
    
    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

}
