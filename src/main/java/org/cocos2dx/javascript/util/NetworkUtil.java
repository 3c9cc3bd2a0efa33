/*
 * Fetches a URL off the calling thread and hands the body back as a Handler message. The receiving
 * code therefore runs on the looper the Handler belongs to; WXEntryActivity passes a main-looper
 * Handler with what set to GET_TOKEN. Each call opens its own thread and connection, and calls
 * share no state.
 */
package org.cocos2dx.javascript.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    private static final String TAG = "FenbeRex.NetworkUtil";

    /**
     * GETs url on its own thread and sends handler a message whose what is msgTag and whose data
     * holds the body under "result". The body is read as UTF-8, the charset of WeChat's JSON answers.
     * A failed request is only logged.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int msgTag) {
        // A fresh thread for each call. The caller learns the outcome only through the message,
        // which never comes for a failed request.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // getResponseCode sends the request. Any status other than 200 ends the
                        // thread with no message.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            // A second getResponseCode returns the cached status; it does not send
                            // the request again.
                            Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                            return;
                        }
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            // Reads until -1, so a body larger than the buffer is joined whole. A
                            // 10 KB body takes at least three reads of up to 4096 bytes.
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                body.write(buffer, 0, n);
                            }
                        }
                        Bundle data = new Bundle();
                        data.putString("result", body.toString("UTF-8"));
                        // obtainMessage makes the handler the message's target and sets msgTag as
                        // its what.
                        Message msg = handler.obtainMessage(msgTag);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } finally {
                        // Also runs on the early return for a status other than 200.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "request failed: " + url, e);
                }
            }
        }.start();
    }
}
