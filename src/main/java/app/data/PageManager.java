/*
 * Holds one PageList per category in a single app-wide instance and connects the lists to the work
 * store, the network monitor and the remote config. WorkStore events are passed on to every
 * PageList, so stored progress, unlocks and deletions reach each category's pages. Settings from
 * the network monitor become setHideFinished calls on every list. It also looks pages up across
 * the latest, testing and ready lists for downloads and zip checks, and supplies the cache
 * directory and the day count that each PageList uses.
 */
package app.data;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;

import com.bumptech.glide.Glide;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.CategoryModel;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

import util.AppSchedulers;
import util.DownloadManager;
import util.FileUtils;
import util.HintCounter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PageManager {
    /**
     * Set only by getInstance; the public constructor does not set it.
     */
    public static PageManager instance;

    public Context context;
    public File cacheDir;
    public HashMap<String, PageList> pageLists = new HashMap<>();
    public NetworkMonitor networkMonitor;
    public WorkStore workStore;
    public DownloadManager downloadManager;
    public CategoryManager categoryManager;

    public boolean hideFinished = false;

    /**
     * WorkStore keeps a single listener, so registering this one replaces any earlier one.
     */
    public WorkStore.WorkListener workListener = new WorkStore.WorkListener() {
        @Override
        public void onWorksLoaded(WorkStore store) {
            refreshLocks();
        }

        @Override
        public void onWorkProgress(WorkStore store, Work work) {
            notifyWorkProgress(work);
        }

        @Override
        public void onWorkUpdated(WorkStore store, Work work) {
            notifyWorkUpdated(work);
        }
    };

    public RemoteConfig.SettingsListener settingsListener = new RemoteConfig.SettingsListener() {
        @Override
        public void onSettingsChanged(RemoteConfig settings) {
            // Creating a list starts its cache read and, if the data is stale, a fetch; lists that
            // already exist are returned unchanged.
            getOrCreatePageList("latest");
            getOrCreatePageList("data_good");
        }
    };

    public RemoteConfig remoteConfig;

    public NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onReady() {
            if (networkMonitor != null) {
                // Once the monitor is ready, the "hide completed" setting drives hideFinished:
                // finished pages are hidden while it is on and shown while it is off.
                networkMonitor.getSettingsLiveData().observeForever(s -> applyHideCompleted(s.hideCompleted));
            }
        }

        private void applyHideCompleted(Boolean hideCompleted) {
            setHideFinished(hideCompleted);
        }
    };

    public static PageManager getInstance(Context context) {
        // Only an Application context is accepted; any other context throws, even when the
        // instance already exists.
        if (context instanceof Application) {
            if (instance == null) {
                synchronized (PageManager.class) {
                    if (instance == null) {
                        instance = new PageManager(context);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Please initialize with application context");
        }
        return instance;
    }

    public PageManager(Context context) {
        this.context = context;
        this.cacheDir = FileUtils.buildDir(context, "cache", "page-list");

        this.networkMonitor = NetworkMonitor.getInstance(context);
        this.networkMonitor.addListener(networkListener);

        this.workStore = WorkStore.getInstance(context);
        this.workStore.setListener(workListener);
        this.downloadManager = DownloadManager.getInstance(context);

        this.categoryManager = new CategoryManager(this);
        this.remoteConfig = RemoteConfig.getInstance(context);
        this.remoteConfig.addListener(settingsListener);
    }

    private void clearGlideDiskCache() {
        Glide.get(context).clearDiskCache();
    }

    public void refreshAll() {
        // Each list checks its own age, so lists fetched within the age limit are left alone.
        categoryManager.refresh();
        for (PageList pageList : pageLists.values()) {
            pageList.refreshIfStale();
        }
    }

    /**
     * 检查作品的数据是否已经下载
     */
    public boolean isZipDownloaded(String tag) {
        // 是否是内嵌作品
        RemotePageItem pageItem = findPageItem(tag);
        // Build-in pages are looked up in the app assets under build_in_pages; a page not found in
        // the three lists that findPageItem searches is checked only in Documents/zips.
        if (pageItem != null && pageItem.isBuildIn()) {
            return FileUtils.existsAsset(context.getAssets(), "build_in_pages", tag + ".zip");
        }
        // 是否已下载
        return FileUtils.existsInDocuments(context, "Documents", "zips", String.format("%s.zip", tag));
    }

    public File getCacheDir() {
        // Created on demand; a failure is swallowed and the path is returned either way.
        if (!cacheDir.exists()) {
            try {
                cacheDir.mkdirs();
            } catch (Exception e) {
            }
        }
        return cacheDir;
    }

    public long getDaysSinceUpdate() {
        long lastUpdateTime = HintCounter.getLastTime(getContext());
        // No recorded time counts as now, which gives 0 days.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        // Integer division truncates: 36 hours (129,600,000 ms) gives 1 day.
        return (System.currentTimeMillis() - lastUpdateTime) / 24 / 3600 / 1000;
    }

    public PageList getOrCreatePageList(String category) {
        PageList pageList = pageLists.get(category);
        if (pageList == null) {
            // New lists start with the current hideFinished; later changes reach them through
            // setHideFinished.
            pageList = new CategoryPageList(this, category, hideFinished);
            pageLists.put(category, pageList);
        }
        return pageList;
    }

    public RemotePageItem findPageItem(String tag) {
        // Only these three categories are searched, in this order, and the first match wins; pages
        // held only by other lists are not found.
        String[] keys = new String[]{"latest", "testing", "ready"};
        for (String key : keys) {
            PageList pageList = pageLists.get(key);
            if (pageList != null) {
                RemotePageItem item = pageList.findItem(tag);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    public final void notifyWorkUpdated(Work work) {
        for (PageList pageList : pageLists.values()) {
            pageList.onWorkUpdated(work);
        }
    }

    public final void refreshLocks() {
        for (PageList pageList : pageLists.values()) {
            pageList.refreshLocks();
        }
    }

    public final void notifyWorkProgress(Work work) {
        for (PageList pageList : pageLists.values()) {
            pageList.onWorkProgress(work);
        }
    }

    public void setHideFinished(boolean hideFinished) {
        // Stored even while no list exists, so lists created later start with the new value.
        if (this.hideFinished != hideFinished) {
            this.hideFinished = hideFinished;
            for (PageList pageList : pageLists.values()) {
                pageList.setHideFinished(hideFinished);
            }
        }
    }

    public void clearDiskCacheAsync() {
        // Glide requires its disk cache to be cleared off the main thread, so the call runs on the
        // io scheduler.
        AppSchedulers.io().scheduleDirect(this::clearGlideDiskCache);
    }

    public void queueDownload(RemotePageItem pageItem) {
        if (pageItem == null) {
            return;
        }
        downloadManager.queueDownload(pageItem);
    }

    public void queueDownloadById(String key) {
        RemotePageItem pageItem = findPageItem(key);
        downloadManager.queueDownload(pageItem);
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public LiveData<ArrayList<CategoryModel>> getCategories() {
        return categoryManager.getCategoryLiveData();
    }

    public Context getContext() {
        return context;
    }

    /**
     * WorkStore reports through this whether each save or delete succeeded.
     */
    public interface ResultCallback<T> {
        void onResult(T ret);
    }

    public LiveData<DownloadManager.DownloadStatus> getDownloadStatus(String key) {

        return downloadManager.getDownloadStatus(key);
    }

    public WorkStore getWorkStore() {
        return workStore;
    }
}
