package app.data;

import android.content.Context;

// SKELETON: to be written by the library data work.
public class RemoteConfig {
    public static RemoteConfig instance;

    public interface SettingsListener {
        void onSettingsChanged(RemoteConfig settings);
    }

    public static RemoteConfig getInstance(Context context) {
        return new RemoteConfig();
    }

    public void addListener(SettingsListener listener) {
    }
}
