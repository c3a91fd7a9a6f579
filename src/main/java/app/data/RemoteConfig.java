/*
 * Holds the interstitial switch and two intervals as public fields with fixed starting values, and
 * gives one shared instance through getInstance. Listeners are not stored.
 */
package app.data;

import android.content.Context;

/**
 * Stand-in for the remote-config service, which is not rebuilt: it holds the defaults of the
 * values util.AdConfig reads (intervals in seconds). They are in force from the start, so each
 * listener is called once, when it is added.
 */
public class RemoteConfig {
    public static RemoteConfig instance;

    public boolean startInterstitialEnabled = true;
    public long startInterstitialInterval = 60;
    public long doneInterstitialInterval = 60;

    public interface SettingsListener {
        void onSettingsChanged(RemoteConfig settings);
    }

    /**
     * The context argument is not used; the lock only keeps two first callers from each building
     * an instance.
     */
    public static RemoteConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public void addListener(SettingsListener listener) {
        listener.onSettingsChanged(this);
    }
}
