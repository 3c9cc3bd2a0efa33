/*
 * Loads and shows rewarded video ads through the AnyThink SDK and reports load results, rewards
 * and closes back to the game through MkHelper's native callbacks. One shared instance keeps the
 * activity from init and the current ad. Call init before loadRewardAd, and loadRewardAd before
 * showRewardAd, because the later calls use those fields. The other listener events only log.
 */
package org.cocos2dx.javascript.MkFramework.topon;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import org.cocos2dx.javascript.MkFramework.MkHelper;
import org.cocos2dx.javascript.util.Config;

public class ToponFactory {

  private  String TAG = "FenbeRex_ToponFactory";
  private Activity m_activity = null;

  public static ToponFactory instance;

  /**
   * Creates the instance on the first call and returns that same one on later calls.
   */
  public static ToponFactory getInstance() {

    if (instance == null) {
      instance = new ToponFactory();
    }

    return instance;
  }

  public void init(Activity activity) {

    m_activity = activity;

    ATSDK.integrationChecking(m_activity);
    ATSDK.setNetworkLogDebug(true);
    ATSDK.init(m_activity.getApplicationContext(),Config.topon.appid,Config.topon.appkey);
  }

  ATRewardVideoAd mRewardVideoAd;

  public void loadRewardAd(String unitID){

    // Each call replaces the previous ad and its listener, so showRewardAd uses the unit ID given
    // last.
    mRewardVideoAd = new ATRewardVideoAd(m_activity, unitID);
    mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
      @Override
      public void onRewardedVideoAdLoaded() {
        //Ad data loaded
        Log.v(TAG, "onRewardedVideoAdLoaded");

        MkHelper.nativeLoadRewardAdSuccess();
      }

      @Override
      public void onRewardedVideoAdFailed(AdError adError) {
        //Ad data loading failed
        Log.v(TAG, "onRewardedVideoAdFailed");

        // Sends the SDK error code and the ad network's own message so the game side can tell
        // failures apart.
        MkHelper.nativeLoadRewardAdError(adError.getCode(), adError.getPlatformMSG());
      }

      @Override
      public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
        //Ad plays the video start
        Log.v(TAG, "onRewardedVideoAdPlayStart");
      }

      @Override
      public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        //Ad end of video
        Log.v(TAG, "onRewardedVideoAdPlayEnd");
      }

      @Override
      public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
        //Ad playback failed
        Log.v(TAG, "onRewardedVideoAdPlayFailed");
      }

      @Override
      public void onRewardedVideoAdClosed(ATAdInfo entity) {
        //Ad close
        Log.v(TAG, "onRewardedVideoAdClosed");

        MkHelper.nativeCloseRewardAd();
      }

      @Override
      public void onReward(ATAdInfo entity) {
        //Ad rewarded
        Log.v(TAG, "onReward");

        MkHelper.nativeVerifyRewardAd();
      }

      @Override
      public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
        //Ad clicked
        Log.v(TAG, "onRewardedVideoAdPlayClicked");
      }
    });

    mRewardVideoAd.load();
  }

  public void showRewardAd(){

    // If no ad is ready, this starts a new load instead of showing one, and the game learns the
    // result through nativeLoadRewardAdSuccess or nativeLoadRewardAdError. A later call to
    // showRewardAd is then needed to show the ad.
    if(mRewardVideoAd.isAdReady()) {
      mRewardVideoAd.show(m_activity);
    }
    else{
      mRewardVideoAd.load();
    }
  }
}
