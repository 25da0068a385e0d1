// Stand-in for the Facebook Audience Network interstitial: ad services are not rebuilt here. A load
// reports success on the main thread's next turn (or an error while failLoads is set, by a test
// only); show() reports the ad displayed and then dismissed, as if the user closed it at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    /** Set only by a test's own call: every later load fails. */
    public static boolean failLoads;

    private AbstractAdListener listener = new AbstractAdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !fail;
                if (fail) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                } else {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
