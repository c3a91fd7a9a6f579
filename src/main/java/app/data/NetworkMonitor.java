package app.data;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

// SKELETON: to be written by the library data work.
public class NetworkMonitor {
    public static NetworkMonitor instance;

    public interface NetworkListener {
        void onReady();
    }

    public static class ColorSettings {
        public boolean sound;
        public boolean vibration;
        public boolean hideCompleted;
        public boolean autoNext;
        public boolean colorSplatter;
        public boolean highlight;
        public String patternName;
    }

    public static NetworkMonitor getInstance(Context context) {
        return new NetworkMonitor();
    }

    public void addListener(NetworkListener listener) {
    }

    public LiveData<ColorSettings> getSettingsLiveData() {
        return new MutableLiveData<>(new ColorSettings());
    }

    public LiveData<String> getHintPattern() {
        return new MutableLiveData<>();
    }

    public LiveData<Boolean> getSoundSetting() {
        return new MutableLiveData<>();
    }

    public void setHintPattern(String name) {
    }

    public void setSoundEnabled(boolean enabled) {
    }

    public void setVibration(boolean enabled) {
    }

    public void setHideCompleted(boolean enabled) {
    }

    public void setAutoNext(boolean enabled) {
    }

    public void setColorSplatter(boolean enabled) {
    }
}
