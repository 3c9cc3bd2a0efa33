package org.cocos2dx.javascript.MkFramework.qq;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.Tencent;

import org.cocos2dx.javascript.util.Config;

public class QqFactory {
    private static QqFactory instance;
    private String TAG = "FenbeRex.QqFactory";


    Tencent mTencent;

    Activity m_activity = null;
    QqLoginListener login_listener = null;

    public static QqFactory getInstance() {
        if (instance == null) {
            instance = new QqFactory();
        }
        return instance;
    }

    /**
     * Must run before login or onActivityResult, because both use mTencent and login_listener. The
     * third argument is the file provider authority.
     */
    public void init(Activity activity) {
        m_activity = activity;
        //qq
        mTencent = Tencent.createInstance(Config.qq.app_id, m_activity.getApplication(), "com.fenberex.costume.official_internal.fileprovider");
        login_listener = new QqLoginListener(mTencent);
    }

    public void login() {
        // A session that is still valid (e.g. after an in-game logout) is ended first, so that the
        // login runs again and the listener gets its callback.
        if (mTencent.isSessionValid()) {
            mTencent.logout(m_activity);
        }
        mTencent.login(m_activity, "all", login_listener);
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the same listener as login, so the result reaches QqLoginListener.
        Tencent.onActivityResultData(requestCode,resultCode,data,login_listener);
    }
}
