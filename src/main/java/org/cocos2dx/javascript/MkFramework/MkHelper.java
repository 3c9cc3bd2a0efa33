/*
 * Static bridge between the Cocos JavaScript layer and Android. The JS_ methods are called from
 * script and either forward to the MkAd and MkSdk singletons or use platform services directly:
 * sharing, saving to the gallery, opening URLs, and reading device and package info. The native
 * methods run the other way, turning ad and login events into JavaScript calls that are evaluated
 * on the GL thread. Most methods reach the activity through MkSdk.getActivity, so MkSdk.init must
 * have run first. escapeJs is shared by the callbacks that pass strings into script.
 */
package org.cocos2dx.javascript.MkFramework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MkHelper {
    public static String TAG="FenbeRex_MkHelper";

    /**
     * Only logs and hands the id unchanged to the MkAd singleton.
     */
    public  static void JS_createRewardAd(final String id) {
        Log.v(TAG,"创建激励广告"+id);
        MkAd.getInstance().createRewardAd(id);
    }

    public static void JS_loadRewardAd() {
        Log.v(TAG, "加载激励广告");
         MkAd.getInstance().loadRewardAd();
    }

    /**
     * 分享图片到
     *
     * @param filePath
     */
    public static void JS_shareImage(String filePath) {
        // The path is not checked here, so a missing file still produces a share intent.
        File f = new File(filePath);

        // 由文件得到uri
        Intent intentShare = new Intent(Intent.ACTION_SEND);

        if (Build.VERSION.SDK_INT >= 24) {
            //如果SDK版本大于7.0 注意：参数为（上下文，清单文件中的authorities，共享的文件）
            Uri photoURI = FileProvider.getUriForFile(
                    MkSdk.getInstance().getActivity(), MkSdk.getInstance().getActivity().getPackageName() + ".fileprovider", f);
            intentShare.putExtra(Intent.EXTRA_STREAM, photoURI);
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        }
        intentShare.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intentShare, "分享到");
        if (intentShare.resolveActivity(MkSdk
                .getInstance().getActivity().getPackageManager()) != null) {
            MkSdk.getInstance().getActivity().startActivity(chooserIntent);
        }
    }

    /**
     * 保存文件到相册
     *
     * @param sdCardPath 将要保存图片的路径
     */
    public static void JS_saveToAlbum(String sdCardPath, String filename) {
        Log.v(TAG, sdCardPath);
        Log.v(TAG, filename);
        File file = new File(sdCardPath, filename);
        String path = file.getAbsolutePath();
        try {
            // insertImage copies the file into the MediaStore images collection with filename as
            // its title. A missing file is only printed, and the scan broadcast below is still
            // sent.
            MediaStore.Images.Media.insertImage(AppActivity.getInstance().getContentResolver(), path, filename, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The scan request points at the original file so that it is indexed at its own path too.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        MkSdk.getInstance().getActivity().sendBroadcast(intent);
    }

   public  static void JS_skip(String url) {
       Log.v(TAG,url);
       final Intent  intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // startActivity is posted to the UI thread because bridge calls arrive on the script
        // thread. A URL that no app can open makes startActivity throw ActivityNotFoundException
        // there.
        MkSdk.getInstance().getActivity().runOnUiThread (new Runnable() {
            @Override
            public void run() {
                MkSdk.getInstance().getActivity().startActivity(intent);
            }
        });
    }



    /**
     * 获取手机唯一标示
     * @return
     */
    @SuppressLint("MissingPermission")
    public  static String JS_getUniqueId() {
        TelephonyManager tm = (TelephonyManager) AppActivity.getInstance().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null result into the text "null", so hashCode never sees null
        // and an absent value still contributes a fixed hash.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(AppActivity.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The high 64 bits are the ANDROID_ID hash widened to long. The low 64 bits put the device
        // id hash in the upper half and OR in the SIM serial hash, which is sign-extended, so a
        // serial hash of -1 sets all 64 low bits whatever the device hash is. The same three
        // inputs always give the same id.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * 获取app部署渠道
     * @return
     */
    public  static String JS_getPF() {
        return MkSdk.getInstance().getPF();
    }

    /**
     * 获取广告部署渠道
     * @return
     */
    public  static String JS_getAdSupport() {
        return MkSdk.getInstance().getAdSupport();
    }

    /**
     * 调用激励广告
     */
    public  static void JS_showRewardAd() {
        Log.v(TAG, "显示激励广告");
        MkAd.getInstance().showRewardAd();
    }

    /**
     * 登录
     */
    public static void JS_login(String plugin) {
        Log.v(TAG, "Login === plugin " + plugin);
        MkSdk.getInstance().login(plugin);
    }

    /**
     * 获取主工程 versionCode 兼容 28
     * @return
     */
    public  static int JS_getVersionCode() {
        PackageInfo pack = null;
        try {
            pack = MkSdk.getInstance().getActivity().
                    getApplicationContext().getPackageManager().
                    getPackageInfo(MkSdk.getInstance().getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        if (pack != null) {
            // From API 28 getLongVersionCode packs versionCodeMajor into the high 32 bits. The int
            // cast keeps only the low 32 bits, so a major of 1 with code 5 returns 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) pack.getLongVersionCode();
            } else {
                versionCode = pack.versionCode;
            }
        }
        return versionCode;
    }

    /**
     * 获取主工程 版本号
     * @return
     */
    public  static String JS_getVersionName() {
        PackageInfo pack = null;
        try {
            pack = MkSdk.getInstance().getActivity().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(MkSdk.getInstance().getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        // Returns an empty string when the lookup fails; versionName itself can still be null if
        // the manifest declares none.
        return pack != null ? pack.versionName : "";
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example a'b\c becomes a\'b\\c. Only the single quote is
        // escaped because callers wrap the result in single quotes, and a null value becomes the
        // text null through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }


    //广告渲染成功
    public static void nativeCreateRewardAdSuccess() {
        Log.v("FenbeRex_MKHelper", "广告创建成功");
        // evalString must run on the GL thread where the script engine lives, so each native
        // callback posts a Runnable rather than calling it directly.
        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Cocos2dxJavascriptJavaBridge.evalString("mk.Ad.jniCreateRewardAdSuccess()");
                                                    }
                                                }
        );
    }

    //广告加载成功
    public  static void nativeLoadRewardAdSuccess() {
        Log.v("FenbeRex_MKHelper", "广告加载成功");
        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Cocos2dxJavascriptJavaBridge.evalString("mk.Ad.jniLoadRewardVideoAdSuccess()");
                                                    }
                                                }
        );
    }

    //广告加载失败
    public  static void nativeLoadRewardAdError(final String errorCode, final String errorMsg) {
        Log.v("FenbeRex_MKHelper", "广告加载失败 = " + errorCode);
        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // errorCode is inserted unquoted, so it must already
                                                        // be a valid JS literal; errorCode "1001" and
                                                        // errorMsg "no fill" give
                                                        // mk.Ad.jniLoadRewardVideoAdError(1001, 'no fill').
                                                        // Only errorMsg passes through escapeJs.
                                                        Cocos2dxJavascriptJavaBridge.evalString("mk.Ad.jniLoadRewardVideoAdError(" + errorCode + ", '" + escapeJs(errorMsg) + "')");
                                                    }
                                                }
        );
    }
    // 广告关闭
    public  static void nativeCloseRewardAd(){
        Log.v("FenbeRex_MKHelper", "关闭广告");
        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Cocos2dxJavascriptJavaBridge.evalString("mk.Ad.jniRewardAdClose()");
                                                    }
                                                }
        );
    }


    public  static void  nativeVerifyRewardAd() {
        Log.v("FenbeRex_MKHelper", "奖励广告");
        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Cocos2dxJavascriptJavaBridge.evalString("mk.Ad.jniRewardAdVerify()");
                                                    }
                                                }
        );

    }


    public static void nativeLoginCallback(final String loginResult) {
        Log.v("FenbeRex_MKHelper", "登录" + loginResult);
        AppActivity.getInstance().runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The result is passed as one single-quoted string,
                                                        // such as the text of the User built in
                                                        // QqLoginListener, so escapeJs keeps quotes in a
                                                        // nickname from ending the literal early.
                                                        Cocos2dxJavascriptJavaBridge.evalString("mk.Sdk.loginCallback(" + "'" + escapeJs(loginResult) + "'" + ")");
                                                    }
                                                }
        );
    }

}
