/*
 * Receives the QQ SDK's login result. On success it fetches the user's profile on a background
 * thread and passes a User built from it to MkHelper.nativeLoginCallback, which hands it to the
 * script. Errors, cancellation and any failure while parsing or requesting are only logged, so the
 * script gets no callback in those cases.
 */
package org.cocos2dx.javascript.MkFramework.qq;

import android.util.Log;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.MkFramework.MkHelper;
import org.cocos2dx.javascript.MkFramework.Utils.User;
import org.cocos2dx.javascript.util.Config;
import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener implements IUiListener {
    private String TAG="FenbeRex.QqFactory.IUiListener";
    Tencent tencent;
    public QqLoginListener(Tencent tencent) {
        this.tencent = tencent;
    }

    @Override
    public void onComplete(final Object obj) {
        Log.v(TAG,"QQ onComplete");
        //这里其实是返回一个JSONObject 的对象，这个里面有创建qq号的用户的信息
        //然后通过JSONObject对象去获取到里面的用户信息
        try {
            JSONObject jo = (JSONObject) obj;
            // getString throws JSONException if openid or access_token is missing, which ends the
            // handler before any request is made.
            final String  openId = jo.getString("openid");
            final  String accessToken = jo.getString("access_token");

            // The profile request does network I/O, which Android forbids on the main thread, so
            // it runs on a new thread; nativeLoginCallback then posts to the GL thread itself.
            new Thread(){
                @Override
                public void run() {
                    //这个是拿到用户信息的keyurl
                    String requestUrl="https://graph.qq.com/user/get_user_info?access_token="+accessToken+"&oauth_consumer_key="+Config.qq.app_id+"&openid="+openId;
                    //这里要开启线程异步请求，下面是请求的代码方法：
                    try {
                        JSONObject result = tencent.request(requestUrl,null,"GET");
                        System.out.println(result);

                        Map<String,Object> extras = new HashMap<>();
                        // The QQ fields figureurl and gender are stored under the keys headimgurl
                        // and sex in the extras map.
                        extras.put("headimgurl",result.getString("figureurl"));

                        extras.put("nickname",result.getString("nickname"));

                        extras.put("sex",result.getString("gender"));
                        extras.put("province",result.getString("province"));
                        extras.put("city",result.getString("city"));
                        extras.put("openid",openId);

                        User mUser = new User();
                        // The user id is the openid prefixed with qq_, so openid ABC gives qq_ABC;
                        // the third field is left empty.
                        mUser.setData("qq_"+openId,result.getString("nickname"), "", extras);
                        MkHelper.nativeLoginCallback(mUser.toString());

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.NetworkUnavailableException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.HttpStatusException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        Log.v(TAG,"QQ onError" );
    }

    @Override
    public void onCancel() {
        Log.v(TAG,"QQ onCancel");
    }
}
