/*
 * Stand-in for the interstitial ad manager, which is not rebuilt. No ad is fetched or drawn: an ad
 * counts as loaded once the manager is made, show() reports it opened and then closed at once, and
 * nothing here buys the ads off.
 */
package com.example.splashscreen;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdManager {

    public interface AdListener {
        void onGalleryOrExit();

        void onAdOpened();
    }

    private AdListener listener;
    private boolean active;
    private boolean foreground;

    public InterstitialAdManager(Activity activity, String adUnitId, boolean testMode) {
    }

    public static boolean isAdEnabled(Context context) {
        return true;
    }

    public static void initAds(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isReady() {
        return active && foreground;
    }

    public void show() {
        if (listener != null) {
            listener.onAdOpened();
            listener.onGalleryOrExit();
        }
    }
}
