// Stand-in for the TopOn ad SDK's reward video: no ad network, an ad "plays" at once when shown.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener before load returns, whereas in the TopOn SDK the result arrives later,
     * after the ad request.
     */
    public void load() {
        if (!ATSDK.isInitialized()) {
            listener.onRewardedVideoAdFailed(new AdError("2002", "SDK is not initialized"));
        } else if (placementId == null || placementId.isEmpty()) {
            listener.onRewardedVideoAdFailed(new AdError("3001", "placement id is empty"));
        } else {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo();
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
