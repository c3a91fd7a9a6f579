/*
 * Binds a library screen to one category's page list. setCateId gets that category's page list
 * from the repository and keeps its pages, loading-flag and error LiveData, which the getters then
 * return. setCateId must run before any getter or refresh: until then the getters return null and
 * pageList is null.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.data.NetworkMonitor;
import app.data.PageList;
import app.data.PageManager;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;

import java.util.ArrayList;

public class LibraryViewModel extends AndroidViewModel {
    private static final String TAG = "LibraryViewModel";
    private PageList pageList;
    public PageManager dataRepository;
    public NetworkMonitor settingsRepository;
    private LiveData<Boolean> pageListIsRefreshing;
    private LiveData<ArrayList<RemotePageItem>> pageListLiveData;
    private LiveData<String> errorMessage;
    private String cateId;

    public LibraryViewModel(@NonNull Application application) {
        super(application);
        this.dataRepository = PageManager.getInstance(application.getApplicationContext());
        this.settingsRepository = NetworkMonitor.getInstance(application.getApplicationContext());
    }

    /**
     * Calling again with the same id keeps the current LiveData objects, so existing observers
     * stay attached. A different id replaces all three, and observers must subscribe again through
     * the getters to follow the new category. A null id is never treated as a match, so it is
     * looked up again on every call.
     */
    public void setCateId(String cateId) {
        // 如已有分类id并和请求的分类id相同直接返回
        if (this.cateId != null && this.cateId.equals(cateId))
            return;

        this.cateId = cateId;
        pageList = dataRepository.getOrCreatePageList(cateId);
        pageListLiveData = pageList.getPageList();
        pageListIsRefreshing = pageList.getLoadingLiveData();
        errorMessage = pageList.getErrorLiveData();
    }

    public PageManager getDataRepository() {
        return dataRepository;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<Boolean> getIsRefreshing() {
        return pageListIsRefreshing;
    }

    public LiveData<ArrayList<RemotePageItem>> getPageList() {
        return pageListLiveData;
    }

    /**
     * Asks the current category's page list to load from the remote source.
     */
    public void refresh() {
        pageList.loadRemote();
    }
}
