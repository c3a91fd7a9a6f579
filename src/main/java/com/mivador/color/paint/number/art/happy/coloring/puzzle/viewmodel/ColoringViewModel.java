/*
 * Backs the coloring screen for a single page: it looks up page details in the page repository by
 * pageId, reports the download state, reads the saved task list, and saves progress. pageId must
 * be set through setPageId before any per-page call, because every lookup and file path is keyed
 * on it. Saving runs on a background scheduler in a fixed order: the task list is written as JSON,
 * then the bitmap, then the work progress. If any of these steps throws, the later steps are
 * skipped and the error is logged.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.NetworkMonitor;
import app.data.PageManager;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.PatternSwatch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import util.AppInitializer;
import util.AppSchedulers;
import util.DownloadManager;
import util.FileUtils;
import util.HintCounter;
import util.Logger;

import tracking.ValueEventReporter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import io.reactivex.Single;

public class ColoringViewModel extends AndroidViewModel {
    /**
     * Screen phases. The state LiveData starts at LOADING and changes through updateState or
     * through direct writes to the public field.
     */
    public enum State {LOADING, COLORING, COLOR_DONE, PENDING_EXIT}
    private static final String TAG = ColoringViewModel.class.getSimpleName();
    public PageManager dataRepository;
    public NetworkMonitor settingsRepository;
    public ValueEventReporter valueEventReporter;
    /**
     * Holds the settings value present when the constructor ran, so later settings changes are not
     * picked up here. It is null if the LiveData held no value at that time.
     */
    public NetworkMonitor.ColorSettings colorSettings;
    public MutableLiveData<State> state = new MutableLiveData<>(State.LOADING);
    public String pageId;
    /**
     * Seeded once from the stored hint count. Field initializers run after super(application), so
     * getApplication() is already usable here.
     */
    public MutableLiveData<Integer> hintNumber = new MutableLiveData<>(HintCounter.getHintCount(getApplication()));
    public boolean isContinueClicked = false;
    public boolean shouldShowRateDialog = false;
    public boolean isAnyRewardShowed = false;
    public Context context;

    public ColoringViewModel(@NonNull Application application) {
        super(application);
        this.context = application.getApplicationContext();
        dataRepository = PageManager.getInstance(application.getApplicationContext());
        settingsRepository = NetworkMonitor.getInstance(application.getApplicationContext());
        colorSettings = settingsRepository.getSettingsLiveData().getValue();
        valueEventReporter = ValueEventReporter.getInstance(application.getApplicationContext());
        AppInitializer.init(this.context);
    }

    /**
     * Returns the page's zip address, or null when no page item matches pageId.
     */
    public String getDownloadUrl() {
        RemotePageItem pageItem = dataRepository.findPageItem(pageId);
        if (pageItem == null)
            return null;

        //下载地址
        return pageItem.getZip();
    }

    /**
     * Finds the swatch named by the pattern in colorSettings and returns two colors: index 0 is
     * the primary color and index 1 is the secondary.
     */
    public int[] getHintPatternColor(){
        PatternSwatch patternSwatch = PatternSwatch.findByName(colorSettings.patternName);
        return new int[]{patternSwatch.getPrimaryColor(), patternSwatch.getSecondaryColor()};
    }

    /**
     * Falls back to a 1:1 ratio when no page item matches pageId.
     */
    public float getPageRatio() {
        RemotePageItem pageItem = dataRepository.findPageItem(pageId);
        if (pageItem == null) {
            return 1f;
        }

        return pageItem.getRatio();
    }

    /**
     * A page with no matching item is treated as not built in.
     */
    public boolean isBuiltIn() {
        RemotePageItem pageItem = dataRepository.findPageItem(pageId);
        if (pageItem == null) {
            return false;
        }

        return pageItem.isBuildIn();
    }

    /**
     * Reads the saved task list for pageId as a JSON array of strings from the documents "tasks"
     * location. It returns null when the path is empty, when the file does not exist, or when
     * reading or parsing throws, so callers must treat null as "no saved tasks".
     */
    public ArrayList<String> loadTasks() {
        ArrayList<String> tasks = null;
        String path = FileUtils.getFilePath(context, Environment.DIRECTORY_DOCUMENTS, "tasks", pageId);
        if (TextUtils.isEmpty(path))
            return null;

        File file = new File(path);
        if (file.exists()) {
            Gson gson = new Gson();
            FileReader bufferReader = null;
            try {
                bufferReader = new FileReader(file);
                // The anonymous TypeToken subclass keeps the ArrayList<String> generic type, so
                // Gson builds a list of strings.
                tasks = gson.fromJson(bufferReader, new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferReader != null) {
                    try {
                        bufferReader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return tasks;
    }

    /**
     * Rejects a null or empty list before opening the file, so the tasks file is not written in
     * that case. Write errors are rethrown to the caller.
     */
    private void saveTasks(ArrayList<String> tasks) throws Exception {
        if (tasks == null || tasks.size() == 0)
            throw new IllegalArgumentException("task is null");

        String tasksFile = FileUtils.getTasksFilePath(context, pageId);
        Gson gson = new Gson();
        String string = gson.toJson(tasks, new TypeToken<ArrayList<String>>() {
        }.getType());
        FileWriter fw = null;
        try {
            fw = new FileWriter(tasksFile);
            fw.write(string);
        } catch (Exception e) {
            throw e;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * LiveData.setValue must be called on the main thread.
     */
    public void updateState(State state) {
        this.state.setValue(state);
    }

    /**
     * A progress of exactly 0 skips saving. Otherwise progress is a fraction that becomes a
     * percent: 0.5 becomes 50, and 0.004 floors to 0 but is raised to 1.
     */
    public void save(ArrayList<String> tasks, Bitmap bitmap, float progress) {
        if (progress == 0)
            return;
        Single.create((emitter) -> {
            String bitmapName = String.format("%s/%s.png", FileUtils.getWorksDir(context), pageId);
            File bitmapFile = new File(bitmapName);
            // Tasks are written first. If saveTasks throws, for example on an empty list, neither
            // the bitmap nor the progress is written, and the error goes to the log handler below.
            saveTasks(tasks);
            FileUtils.saveBitmap(bitmap, bitmapFile.getAbsolutePath());
            int saveProgress = (int) Math.floor(progress * 100);
            // Any started work counts as at least 1%
            if (saveProgress == 0 && progress > 0)
                saveProgress = 1;
            // The Single succeeds only when the work store calls this callback.
            updateWork(saveProgress, (result) -> {
                emitter.onSuccess(true);
            });
        }).subscribeOn(AppSchedulers.background()).subscribe((result) -> {}, (e) -> {
            Logger.log(Log.ERROR, TAG, "save fail:" + pageId, e);
        });
    }

    /**
     * Uses its argument rather than the pageId field, so it can check any page.
     */
    public boolean checkColorResource(String pageId) {
        return dataRepository.isZipDownloaded(pageId);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Progress of the queued download can be observed through getDownloadStatusLiveData with the
     * same id.
     */
    public void download(String pageId) {
        dataRepository.queueDownloadById(pageId);
    }

    public LiveData<DownloadManager.DownloadStatus> getDownloadStatusLiveData(String pageId) {
        return dataRepository.getDownloadStatus(pageId);
    }

    /**
     * Stores the integer percent for the current pageId in the work store and passes the callback
     * through unchanged.
     */
    public void updateWork(int progress, PageManager.ResultCallback callback) {
        dataRepository.getWorkStore().setProgress(pageId, progress, callback);
    }

    public ValueEventReporter getValueEventReporter() {
        return valueEventReporter;
    }
}
