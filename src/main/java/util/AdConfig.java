package util;

// SKELETON: to be written by the settings work (reads app.data.RemoteConfig).
public class AdConfig {
    public static AdConfig getInstance() {
        return new AdConfig();
    }

    public long getDoneInterstitialInterval() {
        return 0;
    }

    public boolean isStartInterstitialEnabled() {
        return false;
    }

    public long getStartInterstitialInterval() {
        return 0;
    }
}
