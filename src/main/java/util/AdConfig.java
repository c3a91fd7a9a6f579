/*
 * Reads the interstitial timing from RemoteConfig.instance on every call, so a change to those
 * fields shows at once. RemoteConfig.instance must exist before any getter runs, or the read
 * throws a NullPointerException.
 */
package util;

import app.data.RemoteConfig;

/**
 * The interstitial timing, as the remote settings give it (intervals in seconds). It reads the
 * RemoteConfig that PageManager creates first.
 */
public class AdConfig {
    public static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    public long getDoneInterstitialInterval() {
        return RemoteConfig.instance.doneInterstitialInterval;
    }

    public boolean isStartInterstitialEnabled() {
        return RemoteConfig.instance.startInterstitialEnabled;
    }

    public long getStartInterstitialInterval() {
        return RemoteConfig.instance.startInterstitialInterval;
    }
}
