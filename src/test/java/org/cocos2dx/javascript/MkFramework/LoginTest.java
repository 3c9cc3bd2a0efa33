/*
 * Runs the WeChat and QQ logins end to end inside Robolectric. Every https call goes to a local
 * server, which answers from a map of path to body and records each request URI. The tests check
 * the order of those requests and the script passed to mk.Sdk.loginCallback. In the WeChat tests a
 * test plays WeChat by handing WXEntryActivity a SendAuth reply, then passes the intent it started
 * back to AppActivity. The QQ tests answer the Tencent stub's login activity result. The server
 * and the URL handler factory are made once per JVM; setUp only clears the maps.
 */
package org.cocos2dx.javascript.MkFramework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MkFramework.wxapi.WXEntryActivity;
import org.cocos2dx.javascript.MkFramework.wxapi.WXFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The login servers are answered by a local HttpServer, to which all https URLs are sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Response bodies keyed by request path without the query; a path with no entry gets "{}". It
     * is concurrent because the server thread reads it while the test writes.
     */
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Request URIs (path and query) in the order they arrived, added from the server thread. Tests
     * index it 0, 1, 2 to check that order.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Static and made only once, because URL.setURLStreamHandlerFactory may be set once per JVM; a
     * second call throws an Error.
     */
    private static HttpServer server;

    /**
     * Rebuilt in each test by startApp. The QQ tests reach it through startQqLogin.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void setUp() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, which is read back below for the
            // redirect.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestURI().toString());
                // The answer is chosen by path alone, so query parameters never change it. The
                // tests check the queries from requests instead.
                byte[] body = answers.getOrDefault(exchange.getRequestURI().getPath(), "{}").getBytes(StandardCharsets.UTF_8);
                // Every answer is status 200 with the exact byte length of UTF-8 text, so the
                // Chinese fields arrive intact.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            final int port = server.getAddress().getPort();
            // Rewrites every https URL to http on the local port, keeping path and query
            // (getFile), so the WeChat and QQ hosts are never contacted. Returning null for other
            // protocols keeps the JDK's own handlers.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", port, u.getFile()).openConnection();
                }
            } : null);
        }
        // Cleared in each test but kept as the same map objects, since the server's handler holds
        // them.
        answers.clear();
        requests.clear();
        // Default profile answer. Its unionid u1 becomes the WeChat uid, and its nickname and
        // province are checked in the callback.
        answers.put("/sns/userinfo", "{\"openid\":\"o1\",\"nickname\":\"张三\",\"sex\":1,\"province\":\"广东\",\"city\":\"c\","
                + "\"country\":\"CN\",\"headimgurl\":\"h\",\"unionid\":\"u1\"}");
    }

    private void startApp() {
        // setup() runs onCreate, so MkSdk.init has run before any JS_login call.
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    private String loginCallback() throws InterruptedException {
        // The callback waits on profile fetches that finish on background threads, so the main
        // looper has to be pumped until it shows up.
        Js.await(() -> Js.got().stream().anyMatch(s -> s.startsWith("mk.Sdk.loginCallback(")));
        // Returns the first script that calls the login callback; later ones are ignored.
        return Js.got().stream().filter(s -> s.startsWith("mk.Sdk.loginCallback(")).findFirst().get();
    }

    @Test
    public void weixinLoginEndsInLoginCallback() throws Exception {
        startApp();
        // Answers for the code exchange and the token check. errcode 0 from /sns/auth keeps the
        // token, so no refresh request is made.
        answers.put("/sns/oauth2/access_token", "{\"openid\":\"o1\",\"access_token\":\"t1\",\"refresh_token\":\"r1\",\"scope\":\"snsapi_userinfo\"}");
        answers.put("/sns/auth", "{\"errcode\":0,\"errmsg\":\"ok\"}");

        MkHelper.JS_login("weixin");
        // WeChat is absent, so the real SDK does not deliver the request.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(i -> i.msg.startsWith("sendReq")));

        // WeChat's part: the answer with a code reaches the entry activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The reply as WeChat would send it. Its code c1 has to appear in the exchange URL.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "c1";
        // Called directly rather than through handleIntent, so only onResp's own logic runs.
        entry.onResp(resp);
        ShadowActivity shadowEntry = shadowOf(entry);
        // The start happens in onToken, after the background exchange answers and await runs its
        // message.
        Js.await(() -> shadowEntry.peekNextStartedActivity() != null);
        // The first request exchanges code c1, with Config.wx's app id and secret ahead of it in
        // the query.
        assertTrue(requests.get(0).startsWith("/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=c1"));
        // getNextStartedActivity takes the intent that peek only looked at; it carries the four
        // token extras.
        Intent tokens = shadowEntry.getNextStartedActivity();
        // onToken finishes the entry activity right after starting AppActivity.
        assertTrue(entry.isFinishing());

        // Hands the tokens to the running AppActivity through onNewIntent, the way
        // WXEntryActivity's start would reach it.
        app.newIntent(tokens);
        String callback = loginCallback();
        // After the exchange come the token check and then, with errcode 0, the profile fetch,
        // both with token t1 and openid o1.
        assertEquals("/sns/auth?access_token=t1&openid=o1", requests.get(1));
        assertEquals("/sns/userinfo?access_token=t1&openid=o1", requests.get(2));
        // The uid is weixin_ plus the unionid u1, not the openid o1.
        assertTrue(callback, callback.contains("\"uid\":\"weixin_u1\""));
        assertTrue(callback, callback.contains("\"nickname\":\"张三\""));
        // The profile's province reaches JS as well, with its Chinese text intact.
        assertTrue(callback, callback.contains("\"province\":\"广东\""));
    }

    @Test
    public void weixinExpiredTokenIsRefreshedFirst() throws Exception {
        startApp();
        // The token check reports the token as expired, which has to lead to a refresh before the
        // profile fetch.
        answers.put("/sns/auth", "{\"errcode\":42001,\"errmsg\":\"access_token expired\"}");
        answers.put("/sns/oauth2/refresh_token", "{\"openid\":\"o2\",\"access_token\":\"t2\",\"refresh_token\":\"r2\",\"scope\":\"snsapi_userinfo\"}");

        // Starts from the tokens AppActivity would get from WXEntryActivity and skips the code
        // exchange, so requests[0] is the /sns/auth check.
        app.newIntent(new Intent().putExtra("openId", "o1").putExtra("accessToken", "t1")
                .putExtra("refreshToken", "r1").putExtra("scope", "snsapi_userinfo"));
        String callback = loginCallback();
        // The refresh uses refresh token r1 from the intent.
        assertEquals("/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=r1", requests.get(1));
        // The profile fetch uses the refreshed pair t2 and o2, not the expired t1 and o1.
        assertEquals("/sns/userinfo?access_token=t2&openid=o2", requests.get(2));
        // The uid still comes from the unionid in the default profile answer.
        assertTrue(callback, callback.contains("\"uid\":\"weixin_u1\""));
    }

    @Test
    public void weixinCancelMakesNoRequest() throws InterruptedException {
        startApp();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        // A cancelled reply finishes the activity at once, inside onResp.
        assertTrue(entry.isFinishing());
        Thread.sleep(200); // time for a request, were one sent
        // No request at all, so the cancel made no token exchange.
        assertTrue(requests.isEmpty());
    }

    private Intent startQqLogin() {
        // Sets the app's manifest meta-data pf to internal before the activity is created, for the
        // QQ tests only; MkHelperTest sees master without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("pf", "internal");
        startApp();
        MkHelper.JS_login("qq");
        // The Tencent stub's login starts an activity for result. Its intent is kept so the test
        // can answer that same request.
        return shadowOf(app.get()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void qqLoginEndsInLoginCallback() throws Exception {
        // Profile answer from QQ's Graph API; its gender is checked below as sex in the callback.
        answers.put("/user/get_user_info", "{\"ret\":0,\"nickname\":\"张三\",\"figureurl\":\"f\",\"gender\":\"男\","
                + "\"province\":\"p\",\"city\":\"c\"}");
        Intent login = startQqLogin();

        // Answers the login with an openid and token in the stub's KEY_RESPONSE JSON. The stub
        // then stores the token and calls onComplete.
        shadowOf(app.get()).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"q1\",\"access_token\":\"qt\"}"));
        String callback = loginCallback();
        // The profile request is the first one and carries token qt, the QQ app id and openid q1.
        assertEquals("/user/get_user_info?access_token=qt&oauth_consumer_key=YOUR_QQ_APP_ID&openid=q1", requests.get(0));
        // The QQ uid is qq_ plus the openid q1, whereas WeChat's uses the unionid.
        assertTrue(callback, callback.contains("\"uid\":\"qq_q1\""));
        assertTrue(callback, callback.contains("\"nickname\":\"张三\""));
        assertTrue(callback, callback.contains("\"sex\":\"男\""));

        // Logging in again, e.g. after an in-game logout, runs a new login.
        MkHelper.JS_login("qq");
        // Non-null only if the second JS_login started a fresh login request.
        assertTrue(shadowOf(app.get()).getNextStartedActivityForResult() != null);
    }

    @Test
    public void qqCancelGetsNoCallback() {
        Intent login = startQqLogin();

        // RESULT_CANCELED makes the stub call onCancel, so no data intent is needed.
        shadowOf(app.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("QQ onCancel", ShadowLog.getLogsForTag("FenbeRex.QqFactory.IUiListener").get(0).msg);
        // A cancel sends no script to JS and makes no request.
        assertTrue(Js.got().isEmpty());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void wxLoginCodeReachesJsEscaped() {
        startApp();
        // Called directly, not through WXEntryActivity, with a code that contains a single quote.
        WXFactory.getInstance().nativeWxLoginCallback("a'b");
        // The quote is escaped with a backslash, so a'b appears as 'a\'b' and the JS string
        // literal does not end early.
        assertEquals("mk.op.wxLoginCallback('a\\'b')", Js.got().get(0));
    }
}
