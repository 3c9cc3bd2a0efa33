/*
 * Drives WeChat login: init creates the SDK handle and registers the app ID, wxLogin sends an
 * authorization request, and onNewIntent takes the returned openId and tokens from an intent.
 * Those values sit in static fields shared with the static WxHandler, which chains HTTP calls: a
 * token check leads either straight to the user-info request or to a refresh whose new tokens feed
 * that request. The user-info reply becomes a User handed to MkHelper.nativeLoginCallback.
 */
package org.cocos2dx.javascript.MkFramework.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MkFramework.MkHelper;
import org.cocos2dx.javascript.MkFramework.Utils.User;
import org.cocos2dx.javascript.util.Config;
import org.cocos2dx.javascript.util.NetworkUtil;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXFactory {
	public static WXFactory gThis;
	public static String TAG ="FenbeRex.WXFactory";

	public static WXFactory getInstance() {
		if (gThis == null)
			gThis = new WXFactory();
	    return gThis;
	}
	

	private IWXAPI api;
	private Context mContext;
	private  boolean is_init = false;

	/**
	 * Static so the static WxHandler can read them; onNewIntent sets all four and a REFRESH_TOKEN
	 * reply overwrites them.
	 */
	private static String user_openId;
	private static String accessToken;
	private static String refreshToken;
	private static String scope;
	private static Handler handler;
	
	/**
	 * Must run before wxLogin or onNewIntent, since it creates the handler and, through regToWx,
	 * the api those use.
	 */
	public  void init(Context context){
		this.mContext = context;
		handler = new WxHandler();
		
		regToWx();
	}

	/**
	 * If the openId or accessToken extra is absent it reads as null and no request is made; a null
	 * refreshToken or scope does not stop the check.
	 */
	public void onNewIntent(Intent intent){
		user_openId = intent.getStringExtra("openId");
		accessToken = intent.getStringExtra("accessToken");
		refreshToken = intent.getStringExtra("refreshToken");
		scope = intent.getStringExtra("scope");
		
        Log.v(TAG, "user_openId="+user_openId+", scope="+scope);
        // 检查openid和access_token是否为空
        if (accessToken != null && user_openId != null) {
            // The reply arrives at WxHandler as a CHECK_TOKEN message, starting the check,
            // refresh, user-info chain.
            NetworkUtil .sendWxAPI(
              handler,
              String.format(
                "https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                accessToken,
                user_openId
              ),
              WxHandler.CHECK_TOKEN
            );
        }
		
	}
	private static class WxHandler extends Handler {
		public static final int CHECK_TOKEN 	= 2; // 检查token是否有效
		public static final int REFRESH_TOKEN 	= 3; // 用refresh_token刷新access
		public static final int GET_INFO 		= 4; // 获取用户信息

		/**
		 * Each case reads the response body from the message data under "result"; a parse failure
		 * is only logged, so the chain stops without any login callback.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_TOKEN:
                Log.v(TAG, "check_token");
                try {
					JSONObject json = new JSONObject(msg.getData().getString("result"));
					if (json.getInt("errcode") == 0) { // token有效，直接拿信息
						NetworkUtil .sendWxAPI(
						  handler,
						  String.format(
						    "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
						    accessToken,
						    user_openId
						  ),
						  WxHandler.GET_INFO
						);
					} else {
						// Any nonzero errcode requests fresh tokens with the stored refresh token;
						// that reply is handled as REFRESH_TOKEN.
						NetworkUtil .sendWxAPI(
						  handler,
						  String.format(
						    "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
						    Config.wx.APP_ID,
						    refreshToken
						  ),
						  WxHandler.REFRESH_TOKEN
						);
					}
				} catch (JSONException e) {
					Log.e(WXFactory.TAG, e.getMessage());
				}
                break;
			case REFRESH_TOKEN:
                Log.v(TAG, "REFRESH_TOKEN");
                try {
					JSONObject json = new JSONObject(msg.getData().getString("result"));
					// The new values replace the shared fields before GET_INFO is sent, so the
					// user-info request uses the refreshed token.
					user_openId = json.getString("openid");
					accessToken = json.getString("access_token");
					refreshToken = json.getString("refresh_token");
					scope = json.getString("scope");
					
					NetworkUtil .sendWxAPI(
					  handler,
					  String.format(
					    "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
					    accessToken,
					    user_openId
					  ),
					  WxHandler.GET_INFO
					);
					
				} catch (JSONException e) {
					Log.e(WXFactory.TAG, e.getMessage());
				}				
				break;

			case GET_INFO:
                Log.v(TAG, "GET_INFO");
                try {
                	Log.v(WXFactory.TAG, "mk.op.wxLoginCallback('"+msg.getData().getString("result").trim()+"')");
                	JSONObject json = new JSONObject(msg.getData().getString("result"));
                	HashMap<String,String> extraInfo = new HashMap<String,String>();
                	// All eight keys must be present; getString throws on a missing one and
                	// nativeLoginCallback is skipped.
                	extraInfo.put("headimgurl", json.getString("headimgurl") );
                	extraInfo.put("nickname", json.getString("nickname") );
                	extraInfo.put("sex", json.getString("sex") );
                	extraInfo.put("province", json.getString("province") );
                	extraInfo.put("city", json.getString("city") );
                	extraInfo.put("country", json.getString("country") );
                	extraInfo.put("openid", json.getString("openid") );
                	extraInfo.put("unionid", json.getString("unionid") );
                	User user = new User();
                	// The user ID is the unionid with a "weixin_" prefix, e.g. unionid "abc" gives
                	// "weixin_abc"; the nickname is the display name and the third argument is
                	// empty.
                	user.setData("weixin_"+json.getString("unionid"), json.getString("nickname"), "", extraInfo);
                	Log.v(WXFactory.TAG, user.toString());
                	MkHelper.nativeLoginCallback(user.toString());
                } catch (JSONException e) {
                 Log.e(WXFactory.TAG, e.getMessage());
                }
                break;
			}
		}
	}

	/**
	 * Replaces api on each call; the receiver re-registers the app ID through the current api
	 * whenever the filtered broadcast arrives.
	 */
	public void regToWx() {
		
		if (mContext == null)
			Log.e(TAG, "请先初始化");
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mContext, Config.wx.APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(Config.wx.APP_ID);
		// 建议动态监听微信启动广播进行注册到微信
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 将该app注册到微信
				api.registerApp(Config.wx.APP_ID);
			}
		}, new IntentFilter(
				"com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

	}
	
    public void nativeWxLoginCallback(final String code){
        Log.v(TAG, "nativeWxLoginCallback code="+code);
        // 转义后再拼进JS字符串字面量
        final String escaped = code == null ? null : code.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped so the backslashes added for quotes
        // are not doubled again, e.g. a'b\c becomes a\'b\\c inside the single-quoted JS literal; a
        // null code is concatenated as the text null.
        AppActivity.getInstance().runOnGLThread(new Runnable(){
            @Override
            public void run() {
            	// Posted through runOnGLThread so the JavaScript bridge is evaluated on the GL
            	// thread rather than the caller's thread.
            	Cocos2dxJavascriptJavaBridge.evalString("mk.op.wxLoginCallback('"+escaped+"')");
            }
        });
        
    }
	public void wxLogin() {
		Log.v(TAG, "wxLogin");
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
	}


}
