/*
 * Adds nothing of its own: it has exactly the behavior of SettingDialogViewModel under a separate
 * class.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

public class SettingsViewModel extends SettingDialogViewModel {

    public SettingsViewModel(@NonNull Application application) {
        super(application);
    }
}
