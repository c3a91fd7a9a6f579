/*
 * Keeps one category's page list from the server in memory and feeds a filtered copy to LiveData
 * observers. The constructor calls init, which reads the cache file and then fetches from the
 * server if the data has passed cacheMaxAgeMs (20 minutes by default) and the network is up. Both
 * paths end in onRemoteLoaded, which parses the text, links each page to its stored Work from a
 * WorkStore snapshot, swaps in a new id map and posts the list. The loading flag keeps fetches
 * from overlapping, and parsed stops a late cache read from replacing data already shown. Work
 * events passed on by PageManager change single pages in place and re-post the list.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemoteData;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;

import util.ApiClient;
import util.AppSchedulers;
import util.FileUtils;
import util.HashUtils;
import util.NetworkUtils;

import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;

public class PageList {
    /**
     * 20 * 60 * 1000 = 1,200,000 ms; refreshIfStale compares the time since lastLoadTime against
     * it.
     */
    public static long cacheMaxAgeMs = 20 * 60 * 1000;

    public final String url;
    public String category;
    /**
     * Set only after a server response is handled, so with the default limit the first
     * refreshIfStale call finds the list stale.
     */
    public long lastLoadTime = 0;
    public PageManager pageManager;
    public ArrayList<RemotePageItem> allPages = new ArrayList<>();
    public HashMap<String, RemotePageItem> pagesById = new HashMap<>();
    /**
     * Created lazily by getPageList; until then updatePageLiveData only stores pageList.
     */
    public MutableLiveData<ArrayList<RemotePageItem>> pageLiveData;
    public MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);
    public MutableLiveData<String> errorLiveData = new MutableLiveData<>(null);

    public AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set once any text has been parsed and shown; from then on cache text is ignored.
     */
    public AtomicBoolean parsed = new AtomicBoolean(false);
    /**
     * Hash of the last text applied; a response with the same hash is dropped without touching the
     * list.
     */
    public String lastHash;

    public ArrayList<RemotePageItem> pageList;
    public boolean hideFinished;

    public PageList(PageManager pageManager, String category, boolean hideFinished) {
        // The days value is counted from the last update time; e.g. category "latest" with 3 days
        // since the update ends the query with column=latest&days=3.
        this.url = "https://api.example/napi/number/v7/list/app/content?column=" + category
                + "&days=" + pageManager.getDaysSinceUpdate();

        this.category = category;
        this.pageManager = pageManager;
        this.hideFinished = hideFinished;
        init();
    }

    @SuppressLint("CheckResult")
    public void loadRemote() {
        // A second call while a request is running returns at once; doFinally clears the flag in
        // onLoadDone.
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        errorLiveData.postValue(null);
        loadingLiveData.postValue(true);

        // The request runs on the io scheduler and the result is handled on the mainThread
        // scheduler, which is also where loadFromCache applies cache text.
        Single.fromCallable(this::requestPages)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally(() -> onLoadDone())
                .subscribe(response -> {
                    onRemoteResponse(response);
                }, error -> {
                    onLoadError(error);
                });
    }

    public void setHideFinished(boolean hideFinished) {
        if (this.hideFinished == hideFinished) {
            return;
        }
        this.hideFinished = hideFinished;
        updatePageLiveData();
    }

    /**
     * Reached through doFinally after both success and error, so the flag and the loading state
     * are reset on either path.
     */
    private void onLoadDone() throws Exception {
        loading.set(false);
        loadingLiveData.postValue(false);
    }

    private Response requestPages() throws Exception {
        return ApiClient.get(url);
    }

    private void onRemoteResponse(Response response) throws Exception {
        onRemoteLoaded(response.body().string(), false);
        // Set even when the text was empty or unchanged, so a same-hash reply still counts as
        // fresh until the age limit passes again.
        lastLoadTime = System.currentTimeMillis();
    }

    private void onLoadError(Throwable error) throws Exception {
        loading.set(false);

        // Observers get the message while the list already shown stays as it is.
        errorLiveData.postValue(error.getMessage());
        error.printStackTrace();
    }

    public final void onRemoteLoaded(String text, boolean fromCache) {
        // The server reply can be applied before the cache read finishes; the older cache text
        // must not replace it.
        if (fromCache && parsed.get()) {
            return;
        }
        RemoteData remoteData = RemoteData.parse(text);
        // Empty or unparseable data changes nothing, not even parsed, so a later cache or server
        // load can still fill the list.
        if (remoteData == null || remoteData.data == null || remoteData.data.size() == 0) {
            return;
        }
        // With no earlier hash the comparison is skipped and the hash is taken below; otherwise a
        // null hash or a match ends here. E.g. a second identical response gives the same hash and
        // returns before any page is relinked.
        String newHash = lastHash;
        if (newHash != null) {
            newHash = HashUtils.hash(text);
            if (newHash == null || lastHash.equals(newHash)) {
                // 同一个数据，不用更新
                return;
            }
        }
        if (newHash == null) {
            newHash = HashUtils.hash(text);
        }

        lastHash = newHash;

        // 完成数据源列表之后进行通知
        onPagesChanged(remoteData.data);

        // 关连本地数据库缓存的工作记录
        HashMap<String, Work> worksSnapshot = pageManager.getWorkStore().getWorksSnapshot();
        // A locked page becomes unlocked only when its stored Work says so; an unlocked page stays
        // unlocked whatever the Work holds.
        for (RemotePageItem pageItem : remoteData.data) {
            String tag = pageItem.getRawId();
            Work work = worksSnapshot.get(tag);
            pageItem.setWork(work);
            // 这里还需同步更新lock状态
            if (work != null && pageItem.isLock()) {
                pageItem.setLock(!work.isUnlock());
            }
        }

        allPages = remoteData.data;
        // A fresh map is built rather than the old one cleared, so a lookup uses either the old or
        // the new map as a whole.
        HashMap<String, RemotePageItem> newMaps = new HashMap<>();
        for (RemotePageItem p : allPages) {
            newMaps.put(p.getRawId(), p);
        }
        pagesById = newMaps;
        updatePageLiveData();
        // Set after posting; from here on, a cache read that finishes later is ignored.
        parsed.set(true);
        // Only server text is written to the cache file; text read from it is not written back,
        // and write failures are only printed.
        if (!fromCache) {
            File saveFile = getCacheFile();
            try {
                RemoteData.updateCache(text, saveFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updatePageLiveData() {
        ArrayList<RemotePageItem> newPages = new ArrayList<>();

        for (RemotePageItem pageItem : allPages) {
            // E.g. with hideFinished on, a page whose Work has progress 100 is skipped, while one
            // at 99 or with no Work is kept.
            if (hideFinished) {
                if (pageItem.getWork() != null && pageItem.getWork().getProgress() >= 100) {
                    // 隐藏已完成的作品
                    continue;
                }
            }
            newPages.add(pageItem);
        }
        pageList = newPages;
        if (pageLiveData != null) {
            pageLiveData.postValue(newPages);
        }
    }

    public void refreshIfStale() {
        // E.g. with the default limit, a call 10 minutes after the last load returns here; after
        // 25 minutes, with network, it fetches.
        if (System.currentTimeMillis() - lastLoadTime < cacheMaxAgeMs) {
            return;
        }
        Context context = pageManager.getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        loadRemote();
    }

    public final File getCacheFile() {
        // E.g. category "latest" is cached in the file tag_latest inside PageManager's cache
        // directory.
        return new File(pageManager.getCacheDir(), "tag_" + category);
    }

    @SuppressLint("CheckResult")
    public final void loadFromCache() {
        if (parsed.get()) {
            return;
        }
        File file = getCacheFile();
        if (!file.exists()) {
            return;
        }
        // The file is read on the io scheduler; onRemoteLoaded with fromCache true checks parsed
        // again, since a server load may have finished in the meantime.
        Single.fromCallable(() -> readFile(file))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(text -> {
                    onCacheLoaded(text);
                }, error -> {
                    logLoadError(error);
                });
    }

    public static String readFile(File saveFile) throws Exception {
        return FileUtils.readText(saveFile);
    }

    private void onCacheLoaded(String text) throws Exception {
        onRemoteLoaded(text, true);
    }

    public static void logLoadError(Throwable error) throws Exception {
        error.printStackTrace();
    }

    // Hook for subclasses, called with the freshly parsed pages
    public void onPagesChanged(ArrayList<RemotePageItem> pageList) {

    }

    public RemotePageItem findItem(String tag) {
        // pagesById is only ever replaced whole in onRemoteLoaded, never edited, so this returns
        // the entry from whichever map is current.
        synchronized (PageList.this) {
            return pagesById.get(tag);
        }
    }

    public LiveData<ArrayList<RemotePageItem>> getPageList() {
        // Every call may start a fetch if the data is older than the limit.
        refreshIfStale();
        if (pageLiveData == null) {
            // Seeded with pageList, which is null until the first parse; later updates are posted
            // to this same instance.
            pageLiveData = new MutableLiveData<>(pageList);
        }
        return pageLiveData;
    }

    public void postPages() {
        if (pageLiveData != null) {
            // Posts the same list object again: its pages were changed in place, so observers
            // redraw from it.
            pageLiveData.postValue(pageList);
        }
    }

    public void onWorkProgress(Work work) {
        if (work == null) {
            return;
        }
        // Pages are keyed by raw id, which is matched here against the work id.
        RemotePageItem pageItem = pagesById.get(work.getWorkId());
        if (pageItem == null) {
            return;
        }
        pageItem.setWork(work);
        // 这里还需同步更新lock状态
        if (pageItem.isLock() && work.isUnlock()) {
            pageItem.setLock(!work.isUnlock());
        }
        // Only a newly finished work can change which pages are hidden, so only then is the list
        // rebuilt; otherwise re-posting is enough.
        if (hideFinished && work.getProgress() >= 100) {
            // 隐藏完成作品的列表需要重新构建
            updatePageLiveData();
        } else {
            postPages();
        }
    }

    public void init() {
        if (!parsed.get()) {
            loadFromCache();
        }
        refreshIfStale();
    }

    public void onWorkUpdated(Work work) {
        if (work == null) {
            return;
        }
        RemotePageItem pageItem = pagesById.get(work.getWorkId());
        if (pageItem == null) {
            return;
        }
        // In this code WorkStore raises this only after deleting the work, so the page drops its
        // link while its lock state is kept.
        pageItem.setWork(null);
        // A deleted finished work had its page hidden; rebuilding lets that page show again.
        if (hideFinished && work.getProgress() >= 100) {
            updatePageLiveData();
        } else {
            postPages();
        }
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public LiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    /**
     * Re-links every page to the current works after WorkStore finishes loading. Pages are changed
     * in place, so the existing list is re-posted; under hideFinished, parsed pages are filtered
     * again, since newly linked works may be finished.
     */
    public void refreshLocks() {
        // 关连本地数据库缓存的工作记录
        HashMap<String, Work> worksSnapshot = pageManager.getWorkStore().getWorksSnapshot();
        for (RemotePageItem pageItem : allPages) {
            String tag = pageItem.getRawId();
            Work work = worksSnapshot.get(tag);
            pageItem.setWork(work);
            // 这里还需同步更新lock状态
            if (work != null && pageItem.isLock()) {
                pageItem.setLock(!work.isUnlock());
            }
        }
        if (hideFinished && parsed.get()) {
            updatePageLiveData();
        } else {
            postPages();
        }
    }
}
