/*
 * Exposes the saved works from the page repository's work store as a LiveData list, and looks up a
 * single work by page id. Each call goes through getWorkStore() on the repository obtained at
 * construction.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.data.PageManager;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

import java.util.ArrayList;

public class WorkViewModel extends AndroidViewModel {
    private PageManager dataRepository;

    public WorkViewModel(@NonNull Application application) {
        super(application);
        dataRepository = PageManager.getInstance(application);
    }

    public PageManager getDataRepository() {
        return dataRepository;
    }

    public LiveData<ArrayList<Work>> getWorksLiveData() {
        return dataRepository.getWorkStore().getWorksLiveData();
    }

    public Work getWork(String pageId) {
        return dataRepository.getWorkStore().getWork(pageId);
    }
}
