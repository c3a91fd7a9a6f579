/*
 * Keeps the app's saved Work records in memory, loaded from the database, and reports changes.
 * Each write follows the same chain: the database step runs on the io scheduler, the in-memory
 * list and map change on the mainThread scheduler, and the listener and result callback run on the
 * background scheduler, so the listener sees memory already updated. The list and id map are
 * guarded by this instance's monitor, and every change posts a copy of the list to worksLiveData.
 * Loading starts in the constructor, and PageManager registers as the listener and passes events
 * on to its page lists.
 */
package app.data;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.Work;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.repository.AppDatabase;

import util.AppSchedulers;
import util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;

public class WorkStore {

    /**
     * Set only by getInstance, which also rejects any context that is not the Application.
     */
    public static WorkStore instance;
    public Context context;

    /**
     * Holds the same Work objects as works, keyed by work id; both are changed together under the
     * lock.
     */
    public HashMap<String, Work> worksById = new HashMap<>();
    public ArrayList<Work> works = new ArrayList<>();
    /**
     * Null until the first load finishes.
     */
    public MutableLiveData<ArrayList<Work>> worksLiveData = new MutableLiveData<>(null);

    /**
     * Only one listener is kept; setListener replaces it.
     */
    public WorkListener listener;

    public static WorkStore getInstance(Context context) {
        if (context instanceof Application) {
            if (instance == null) {
                synchronized (WorkStore.class) {
                    if (instance == null) {
                        instance = new WorkStore(context);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("Please initialize with application context");
        }
        return instance;
    }

    public WorkStore(Context context) {
        this.context = context;
        // The load is asynchronous, so works stays empty until it completes.
        loadWorks();
    }

    public void setListener(WorkListener listener) {
        this.listener = listener;
    }

    public interface WorkListener {
        void onWorksLoaded(WorkStore store);
        void onWorkProgress(WorkStore store, Work work);
        void onWorkUpdated(WorkStore store, Work work);
    }

    public LiveData<ArrayList<Work>> getWorksLiveData() {
        return worksLiveData;
    }

    public HashMap<String, Work> getWorksSnapshot() {
        synchronized (this) {
            // HashMap.clone is shallow: callers can walk the copy without holding the lock, but
            // the Work objects are the ones stored here.
            return (HashMap<String, Work>) worksById.clone();
        }
    }

    @SuppressLint("CheckResult")
    public final void loadWorks() {
        // Memory is replaced before notifyLoaded, so the refreshLocks that PageManager runs on
        // onWorksLoaded takes a snapshot that already holds the loaded works.
        Single.fromCallable(this::loadWorksFromDb)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .map(loaded -> {
                    return replaceAllWorks(loaded);
                }).observeOn(AppSchedulers.background())
                .subscribe(loaded -> {
                    notifyLoaded(loaded);
                }, error -> {
                    error.printStackTrace();
                });
    }

    /**
     * The whole in-memory state is replaced, not merged.
     */
    private List<Work> replaceAllWorks(List<Work> loaded) {
        synchronized (WorkStore.this) {
            works.clear();
            works.addAll(loaded);
            worksById.clear();
            for (Work work : works) {
                worksById.put(work.getWorkId(), work);
            }
        }
        notifyChanged();
        return loaded;
    }

    private List<Work> loadWorksFromDb() {
        return queryAllWorks();
    }

    private void notifyLoaded(List<Work> loaded) {
        if (listener != null) {
            listener.onWorksLoaded(this);
        }
    }

    public Work getWork(String workId) {
        synchronized (WorkStore.this) {
            return worksById.get(workId);
        }
    }

    public void setProgress(String tag, int progress, PageManager.ResultCallback<Boolean> retCallback) {
        // An existing Work is changed in place and saved; a missing one is created for this tag.
        // E.g. progress 30 for a tag with no Work goes through addWork and lands at the front of
        // works.
        Work work = null;
        boolean isNew = false;
        synchronized (WorkStore.this) {
            work = worksById.get(tag);
        }
        if (work == null) {
            isNew = true;
            work = new Work();
            work.setWorkId(tag);
        }
        work.setLastModified(System.currentTimeMillis());
        work.setProgress(progress);
        if (isNew) {
            addWork(work, retCallback);
        } else {
            saveWork(work, retCallback);
        }
    }

    public void deleteWork(String tag, PageManager.ResultCallback<Boolean> retCallback) {
        deleteWorkById(tag, false, retCallback);
    }

    @SuppressLint("CheckResult")
    public void deleteWorkById(String tag, boolean deleteZip, PageManager.ResultCallback<Boolean> retCallback) {
        Work work = null;
        synchronized (WorkStore.this) {
            work = worksById.get(tag);
        }
        if (work == null) {
            // A missing work still gets a false result on the background scheduler, the same
            // scheduler the other result paths use.
            AppSchedulers.background().scheduleDirect(() -> {
                callFalse(retCallback);
            });
        } else {
            Work finalWork = work;
            Single.fromCallable(() -> deleteWorkBackground(finalWork, deleteZip))
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .map(deleted -> {
                        // Memory is changed only after the database row and files are gone; if
                        // that step throws, the work stays and failDelete reports false.
                        return removeWork(finalWork, tag, deleted);
                    }).observeOn(AppSchedulers.background())
                    .subscribe(deleted -> {
                        completeDelete(retCallback, deleted);
                    }, error -> {
                        failDelete(retCallback, error);
                    });
        }
    }

    private Work deleteWorkBackground(Work work, boolean deleteZip) {
        return deleteWorkAndFiles(work, deleteZip);
    }

    public final Work deleteWorkAndFiles(Work work, boolean deleteZip) {
        // 删除数据库
        AppDatabase.getInstance(context).workDao().delete(work);
        // 删除文件
        deleteWorkFiles(work.getWorkId(), deleteZip);
        return work;
    }

    public final void deleteWorkFiles(String tag, boolean deleteZip) {
        // E.g. for tag "abc", outputs/abc.png and tasks/abc are deleted in both cases, and
        // zips/abc.zip only when deleteZip is true.
        if (deleteZip) {
            FileUtils.deleteInDocuments(context, "Documents", "zips", tag + ".zip");
            FileUtils.deleteInDocuments(context, "Documents", "outputs", tag + ".png");
            FileUtils.deleteInDocuments(context, "Documents", "tasks", tag);
        } else {
            FileUtils.deleteInDocuments(context, "Documents", "outputs", tag + ".png");
            FileUtils.deleteInDocuments(context, "Documents", "tasks", tag);
        }
    }

    private Work removeWork(Work work, String tag, Work deleted) throws Exception {
        synchronized (WorkStore.this) {
            works.remove(work);
            worksById.remove(tag);
        }
        notifyChanged();
        return deleted;
    }

    private void completeDelete(PageManager.ResultCallback<Boolean> retCallback, Work work) throws Exception {
        if (listener != null) {
            // PageManager passes this on to every PageList, which unlinks the work from its page.
            listener.onWorkUpdated(this, work);
        }
        if (retCallback != null) {
            retCallback.onResult(true);
        }
    }

    public static void failDelete(PageManager.ResultCallback<Boolean> retCallback, Throwable ex) throws Exception {
        ex.printStackTrace();
        if (retCallback != null) {
            retCallback.onResult(false);
        }
    }

    @SuppressLint("CheckResult")
    public void addWork(Work work, PageManager.ResultCallback<Boolean> retCallback) {
        // Runs the insert chain: database on io, insertWork in memory, then completeInsert reports
        // to the listener and callback.
        Single.fromCallable(() -> saveWorkBackground(work))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .map(saved -> {
                    return insertWork(saved);
                }).observeOn(AppSchedulers.background())
                .subscribe(saved -> {
                    completeInsert(retCallback, saved);
                }, error -> {
                    failInsert(retCallback, error);
                });
    }

    public static void failInsert(PageManager.ResultCallback<Boolean> retCallback, Throwable ex) throws Exception {
        ex.printStackTrace();
        if (retCallback != null) {
            retCallback.onResult(false);
        }
    }

    private void completeInsert(PageManager.ResultCallback<Boolean> retCallback, Work work) throws Exception {
        if (listener != null) {
            listener.onWorkProgress(this, work);
        }
        if (retCallback != null) {
            retCallback.onResult(true);
        }
    }

    private Work insertWork(Work work) throws Exception {
        synchronized (WorkStore.this) {
            // A work stored meanwhile under the same id is replaced, not listed twice.
            works.remove(worksById.put(work.getWorkId(), work));
            // New works go to the front of the list.
            works.add(0, work);
        }
        notifyChanged();
        return work;
    }

    private Work saveWorkBackground(Work work) {
        return saveWorkToDb(work);
    }

    public final Work saveWorkToDb(Work work) {
        // Used for both new and changed works.
        AppDatabase.getInstance(context).workDao().insert(work);
        return work;
    }

    public static void callFalse(PageManager.ResultCallback<Boolean> retCallback) {
        if (retCallback != null) {
            retCallback.onResult(false);
        }
    }

    public final List<Work> queryAllWorks() {
        return AppDatabase.getInstance(context).workDao().getAll();
    }

    public final synchronized void notifyChanged() {
        // A copy is posted so observers are not affected by later edits to works; with postValue,
        // only the latest value reaches observers if several posts come before they are notified.
        ArrayList<Work> newList = new ArrayList<>(works);
        worksLiveData.postValue(newList);
    }

    public void markUnlocked(String tag) {
        // A new work gets only its id and the unlock flag; saveWork then adds it to memory through
        // insertIfAbsent.
        Work work = getWork(tag);
        if (work == null) {
            work = new Work();
            work.setWorkId(tag);
            work.setUnlock(true);
        }
        work.setUnlock(true);
        saveWork(work, null);
    }

    @SuppressLint("CheckResult")
    public void saveWork(Work work, PageManager.ResultCallback<Boolean> retCallback) {
        Single.fromCallable(() -> saveWorkBg(work))
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .map(saved -> {
                    // Existing works were already changed in place, so this step only adds works
                    // that are not yet stored and posts the list.
                    return insertIfAbsent(saved);
                }).observeOn(AppSchedulers.background())
                .subscribe(
                        saved -> {
                            completeUpdate(retCallback, saved);
                        }, error -> {
                            failUpdate(retCallback, error);
                        });
    }

    private Work saveWorkBg(Work work) {
        return saveWorkToDb(work);
    }

    private Work insertIfAbsent(Work work) throws Exception {
        synchronized (WorkStore.this) {
            // Works taken from this map, as in setProgress and markUnlocked, are already present,
            // so only new ones are added, at the front.
            if (!worksById.containsKey(work.getWorkId())) {
                worksById.put(work.getWorkId(), work);
                works.add(0, work);
            }
        }
        notifyChanged();
        return work;
    }

    private void completeUpdate(PageManager.ResultCallback<Boolean> retCallback, Work work) {
        if (listener != null) {
            // Saves and unlocks are reported as progress, so page lists re-link the work and may
            // unlock or hide its page.
            listener.onWorkProgress(this, work);
        }
        if (retCallback != null) {
            retCallback.onResult(true);
        }
    }

    /**
     * On error the memory step was skipped, so the in-memory works are unchanged and only the
     * callback hears false.
     */
    public static void failUpdate(PageManager.ResultCallback<Boolean> retCallback, Throwable ex) {
        ex.printStackTrace();
        if (retCallback != null) {
            retCallback.onResult(false);
        }
    }
}
