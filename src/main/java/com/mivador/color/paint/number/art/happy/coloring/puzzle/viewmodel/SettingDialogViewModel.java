/*
 * Gives the settings dialog the hint-pattern and sound settings as LiveData, writes the sound
 * setting back, and asks the page repository to clear its disk cache. Both repositories are
 * obtained once at construction and reused by every call.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.data.NetworkMonitor;
import app.data.PageManager;

public class SettingDialogViewModel extends AndroidViewModel {
    private static final String TAG = "SettingDialogViewModel";
    private NetworkMonitor settingsRepository;
    private PageManager dataRepository;

    public SettingDialogViewModel(@NonNull Application application) {
        super(application);
        this.settingsRepository = NetworkMonitor.getInstance(application.getApplicationContext());
        this.dataRepository = PageManager.getInstance(application.getApplicationContext());
    }

    public LiveData<String> getHintPatternLiveData() {
        return settingsRepository.getHintPattern();
    }

    public NetworkMonitor getSettingsRepository() {
        return settingsRepository;
    }

    public LiveData<Boolean> getSoundSettingLiveData() {
        return settingsRepository.getSoundSetting();
    }

    /**
     * Only delegates to the superclass and releases nothing of its own.
     */
    @Override
    public void onCleared() {
        super.onCleared();
    }

    public void updateSoundSetting(boolean soundEnable) {
        settingsRepository.setSoundEnabled(soundEnable);
    }

    public void clearGlideDiskCache() {
        dataRepository.clearDiskCacheAsync();
    }
}
