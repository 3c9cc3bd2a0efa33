/*
 * Keeps the reward ad unit id from createRewardAd and passes load and show on to the TopOn
 * factory. createRewardAd has to come first: it also sets up the factory with MkSdk's activity,
 * and a load before it sends the empty id.
 */
package org.cocos2dx.javascript.MkFramework;

import android.util.Log;

import org.cocos2dx.javascript.MkFramework.topon.ToponFactory;

/**
 * Lazily created singleton that keeps the reward ad's unit id and hands the ad calls to TopOn.
 */
public class MkAd {
    private static MkAd instance;
    private String TAG = "FenbeRex_MkAd";

    private String rewardAdId = "";

    public static MkAd getInstance() {
        if (instance == null) {
            instance = new MkAd();
        }
        return instance;
    }

    public void createRewardAd(String id) {
        Log.v(TAG, "createRewardAd " + id);
        rewardAdId = id;
        ToponFactory.getInstance().init(MkSdk.getInstance().getActivity());
        // Sent for any id, the empty one included. An empty id only fails later, at load.
        MkHelper.nativeCreateRewardAdSuccess();
    }

    public void loadRewardAd() {
        ToponFactory.getInstance().loadRewardAd(rewardAdId);
    }

    public void showRewardAd() {
        ToponFactory.getInstance().showRewardAd();
    }
}
