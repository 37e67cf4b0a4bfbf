/*
 * Application subclass that runs once per process start. It stores itself, the process id and a
 * main-thread Handler in static fields for the static getters, then configures analytics, the
 * Stetho debugging bridge, the shared HttpClient and the social-share platform keys. getContext,
 * getProcessId and getMainHandler return null or zero until onCreate has stored these values.
 */
package com.elmevia;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.elmevia.data.net.HttpClient;
import com.elmevia.util.ResourceManager;
import com.facebook.stetho.Stetho;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Application Context
 */
public class ApplicationContext extends Application {

    private static ApplicationContext instance;
    private static int processId;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        processId = android.os.Process.myPid();
        // onCreate runs on the main thread, so this no-argument Handler binds to the main looper
        // and posts from any thread land there.
        mainHandler = new Handler();
        UMShareAPI.get(this);
        //初始化统计
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APPKEY", AppConfig.SERVICE_CODE, MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        // Turns off automatic activity duration tracking, encrypts analytics uploads and has
        // uncaught exceptions reported through the analytics SDK.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setCatchUncaughtExceptions(true);

        // After Stetho, HttpClient.init receives one OkHttpClient with connect and read timeouts
        // of 10000 ms, that is 10 seconds each.
        Stetho.initializeWithDefaults(this);

        // HttpClient
        HttpClient.init(new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build());

        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");

        //友盟社会化
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                "https://api.weibo.com/oauth2/default.html");
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases what the ResourceManager singleton, obtained with this context, is holding.
        ResourceManager.getInstance(this).release();
    }

    public static Context getContext() {
        return instance;
    }

    public static int getProcessId() {
        return processId;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
