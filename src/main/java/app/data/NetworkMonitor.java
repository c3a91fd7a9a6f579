/*
 * Keeps the coloring settings in a private SharedPreferences file and exposes them as LiveData:
 * one stream for the whole ColorSettings, plus separate streams for the hint pattern name and the
 * sound switch. getInstance gives the single shared instance. Every setter writes its key with
 * apply() and then reads all keys back into a new ColorSettings. Observers therefore always get a
 * fresh object and never see one changed in place.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * The app's settings repository (despite its name): the ColorSettings, kept in SharedPreferences.
 * Each setter stores its value and posts the new settings at once; setters run on the main thread.
 */
public class NetworkMonitor {
    /**
     * Built once by getInstance; the outer null check skips taking the lock once the instance
     * exists.
     */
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

    public SharedPreferences prefs;
    public MutableLiveData<ColorSettings> settingsLiveData;
    public MutableLiveData<String> hintPattern;
    public MutableLiveData<Boolean> soundSetting;

    /**
     * Only the first caller's context is used, and only its application context, so the instance
     * does not hold on to the activity that asked for it.
     */
    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public NetworkMonitor(Context context) {
        prefs = context.getSharedPreferences("color_settings", Context.MODE_PRIVATE);
        // The LiveData start with the stored values, so getValue() is never null.
        ColorSettings settings = load();
        settingsLiveData = new MutableLiveData<>(settings);
        hintPattern = new MutableLiveData<>(settings.patternName);
        soundSetting = new MutableLiveData<>(settings.sound);
    }

    /**
     * A key that was never written falls back to its default: sound, vibration, autoNext and
     * colorSplatter start on, hideCompleted starts off, and the pattern starts as square_classic.
     */
    private ColorSettings load() {
        ColorSettings s = new ColorSettings();
        s.sound = prefs.getBoolean("sound", true);
        s.vibration = prefs.getBoolean("vibration", true);
        s.hideCompleted = prefs.getBoolean("hideCompleted", false);
        s.autoNext = prefs.getBoolean("autoNext", true);
        s.colorSplatter = prefs.getBoolean("colorSplatter", true);
        // No switch changes the highlight of the selected number's areas.
        s.highlight = true;
        s.patternName = prefs.getString("patternName", "square_classic");
        return s;
    }

    /** Settings are loaded in getInstance, so the listener is ready at once. */
    public void addListener(NetworkListener listener) {
        listener.onReady();
    }

    public LiveData<ColorSettings> getSettingsLiveData() {
        return settingsLiveData;
    }

    public LiveData<String> getHintPattern() {
        return hintPattern;
    }

    public LiveData<Boolean> getSoundSetting() {
        return soundSetting;
    }

    /**
     * Posts to both the full settings and hintPattern, so observers of either stream see the new
     * pattern.
     */
    public void setHintPattern(String name) {
        prefs.edit().putString("patternName", name).apply();
        settingsLiveData.setValue(load());
        hintPattern.setValue(name);
    }

    /**
     * Like setHintPattern, this also posts to its own stream, soundSetting; the remaining setters
     * post only the full settings.
     */
    public void setSoundEnabled(boolean enabled) {
        save("sound", enabled);
        soundSetting.setValue(enabled);
    }

    public void setVibration(boolean enabled) {
        save("vibration", enabled);
    }

    public void setHideCompleted(boolean enabled) {
        save("hideCompleted", enabled);
    }

    public void setAutoNext(boolean enabled) {
        save("autoNext", enabled);
    }

    public void setColorSplatter(boolean enabled) {
        save("colorSplatter", enabled);
    }

    /**
     * Reading back right after apply() already returns the new value, because apply() updates the
     * in-memory preferences at once and only the disk write is deferred.
     */
    private void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        settingsLiveData.setValue(load());
    }
}
