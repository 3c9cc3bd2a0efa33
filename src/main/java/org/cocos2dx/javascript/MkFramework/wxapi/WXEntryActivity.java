/*
 * Takes WeChat's reply to an auth request and exchanges its code for tokens. Control runs from
 * onCreate or onNewIntent through api.handleIntent to onResp, then to NetworkUtil on a background
 * thread, and back through the main-looper handler to onToken. onToken starts AppActivity with the
 * four token fields and ends this activity.
 */
package org.cocos2dx.javascript.MkFramework.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.util.Config;
import org.cocos2dx.javascript.util.NetworkUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers the login here. The code is exchanged for tokens, which AppActivity gets as
 * extras and hands to WXFactory.onNewIntent. A cancelled or failed answer only ends this activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "FenbeRex.WXEntryActivity";
	// WXFactory's handler uses 2, 3 and 4.
	private static final int GET_TOKEN = 1;

	private IWXAPI api;
	/**
	 * Bound to the main looper because NetworkUtil posts from its own thread. onToken can then
	 * start the activity on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_TOKEN) {
				// The raw response body that NetworkUtil stored under that key.
				onToken(msg.getData().getString("result"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made in onCreate and reused by onNewIntent, so onCreate has to run before any new intent
		// is handled.
		api = WXAPIFactory.createWXAPI(this, Config.wx.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the latest reply rather than the first one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests that come from WeChat are not served; the activity only closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v(TAG, "onResp errCode=" + resp.errCode);
		// Only a successful SendAuth reply carries a code. Any other reply type or error code
		// finishes at once without a request, which is the cancel case LoginTest checks.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			// The activity stays open here; it is finished later in onToken.
			NetworkUtil.sendWxAPI(
			  handler,
			  String.format(
			    "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
			    Config.wx.APP_ID,
			    Config.wx.APP_Secret,
			    ((SendAuth.Resp) resp).code
			  ),
			  GET_TOKEN
			);
		} else {
			finish();
		}
	}

	private void onToken(String result) {
		try {
			JSONObject json = new JSONObject(result);
			Intent intent = new Intent(this, AppActivity.class);
			// getString throws when a field is missing. An answer without any of openid,
			// access_token, refresh_token or scope is therefore only logged, and AppActivity is
			// not started.
			intent.putExtra("openId", json.getString("openid"));
			intent.putExtra("accessToken", json.getString("access_token"));
			intent.putExtra("refreshToken", json.getString("refresh_token"));
			intent.putExtra("scope", json.getString("scope"));
			startActivity(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		// Runs on both paths, after startActivity when the tokens were parsed.
		finish();
	}
}
