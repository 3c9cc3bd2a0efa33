// Stand-in for the QQ open SDK's Tencent (the SDK is not served by any registry). There is no QQ
// app here: login asks for an activity result, whose extras carry the login's JSON answer, and
// request reads the Graph API over plain HTTP.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String KEY_RESPONSE = "key_response";

    private static Tencent sInstance;
    private final String appId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        sInstance = new Tencent(appId);
        return sInstance;
    }

    public boolean isSessionValid() {
        // Only the token is checked here, whereas the QQ SDK's session check also requires that
        // the token's expiry time has not passed.
        return accessToken != null;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /** Returns false for a result that is not the login's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        String answer = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        try {
            if (answer == null) {
                throw new JSONException("no answer");
            }
            JSONObject response = new JSONObject(answer);
            String token = response.getString("access_token");
            if (sInstance != null) {
                sInstance.accessToken = token;
            }
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad login answer", e.getMessage()));
        }
        return true;
    }

    /** The body is read as UTF-8, the charset of the Graph API's JSON answers. */
    public JSONObject request(String graphPath, Bundle params, String httpMethod)
            throws IOException, JSONException, HttpUtils.NetworkUnavailableException, HttpUtils.HttpStatusException {
        StringBuilder url = new StringBuilder(graphPath);
        if (params != null) {
            for (String key : params.keySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setRequestMethod(httpMethod);
            int status;
            try {
                status = connection.getResponseCode();
            } catch (UnknownHostException e) {
                throw new HttpUtils.NetworkUnavailableException(e.getMessage());
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpUtils.HttpStatusException("http status code error: " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
