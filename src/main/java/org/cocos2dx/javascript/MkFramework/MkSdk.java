/*
 * Process-wide singleton that holds the game activity and routes login and activity results to the
 * QQ and WeChat factories. It chooses the target by the "pf" channel read from the manifest
 * meta-data. init must run first: it stores the activity that getActivity and MkHelper depend on
 * and, for the master and internal channels, initialises both factories. The lifecycle hooks have
 * empty bodies.
 */
package org.cocos2dx.javascript.MkFramework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MkFramework.qq.QqFactory;
import org.cocos2dx.javascript.MkFramework.wxapi.WXFactory;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MkSdk {
    private static MkSdk instance;
    private String TAG = "FenbeRex_Mk";

    /**
     * Static, so every caller shares it; getActivity returns null until init has stored an
     * activity here.
     */
    private static Activity main_activity = null;

    public static MkSdk getInstance() {
        if (instance == null) {
            instance = new MkSdk();
        }
        return instance;
    }

    public Activity getActivity() {
        return MkSdk.main_activity;
    }

    /**
     * 获取广告渠道
     *
     * @return
     */
    public String getAdSupport() {
        // Stays empty if the package lookup fails; if the meta-data key is absent,
        // Bundle.getString returns null, so callers can get either value.
        String adSupport = "";
        try {
            ApplicationInfo appInfo = AppActivity.getInstance().getPackageManager()
                    .getApplicationInfo(Cocos2dxHelper.getPackageName(), PackageManager.GET_META_DATA);
            //获取在AndroidManifest.xml中配置的meta-data的值
            adSupport = appInfo.metaData.getString("adsupport");
            Log.v(TAG, "Ad PF = " + adSupport);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return adSupport;
    }

    /**
     * 获取渠道标识
     *
     * @return
     */
    public String getPF() {
        // The same lookup as getAdSupport under the key "pf". It is read afresh on every call, so
        // init and onActivityResult each query the PackageManager.
        String pf = "";
        try {
            ApplicationInfo appInfo = AppActivity.getInstance().getPackageManager()
                    .getApplicationInfo(Cocos2dxHelper.getPackageName(), PackageManager.GET_META_DATA);
            //获取在AndroidManifest.xml中配置的meta-data的值
            pf = appInfo.metaData.getString("pf");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pf;
    }

    public void init(Activity activity) {
        // Stored before the factories are initialised because they receive it, and MkHelper reads
        // it through getActivity.
        MkSdk.main_activity = activity;

        String pf = MkSdk.getInstance().getPF();
        // Only master and internal initialise the factories; any other channel skips both.
        switch (pf) {
            case "master":
            case "internal":
                //渠道初始化
                WXFactory.getInstance().init(main_activity);
                QqFactory.getInstance().init(main_activity);
                break;
        }
    }

    public void onStart() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onRestart() {

    }

    public void onDestroy() {

    }

    public void login(String plugin) {
        Log.v(TAG, "登录 " + plugin);
        // Only weixin and qq start a login. The other listed names and unknown ones do nothing, so
        // no login callback reaches the script for them.
        switch (plugin) {
            case "weixin":
                WXFactory.getInstance().wxLogin();
                break;
            case "qq":
                QqFactory.getInstance().login();
                break;
            case "huawei":
                break;
            case "google":
                break;
            case "facebook":
                break;
            case "quicksdk":
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, String.valueOf(requestCode));

        String pf = MkSdk.getInstance().getPF();
        // Only the internal channel forwards the result to the QQ SDK, which hands the
        // authorisation result to the login listener; master and the other cases do nothing.
        switch (pf) {
            case "master":
                break;
            case "internal":
                QqFactory.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
            case "huawei":
                break;
            case "overseas":
                break;
        }

    }

    /**
     * Forwarded to the WeChat factory whatever the channel is.
     */
    public void onNewIntent(Intent intent) {
        Log.v(TAG, "onNewIntent");
        //渠道响应
        WXFactory.getInstance().onNewIntent(intent);
    }
}
