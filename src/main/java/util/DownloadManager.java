/*
 * Downloads a page's zip on the io scheduler and reports its state through one MutableLiveData per
 * page id. queueDownload and getDownloadStatus both go through statusOf, so an observer that asks
 * first and a download started later share one LiveData. The download streams the body into a
 * .part file and posts RUNNING with a percentage. On success it renames the file to the zip path
 * and posts COMPLETE; on failure it deletes the part and posts FAIL.
 */
package util;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches page zips into Documents/zips/<id>.zip on the io scheduler. Each page's state is a
 * LiveData, made on first ask, posted from the io thread.
 */
public class DownloadManager {
    public static DownloadManager instance;

    public Context context;
    /**
     * Keyed by raw page id. Entries are never removed, so a LiveData keeps its last state after
     * the download ends.
     */
    public HashMap<String, MutableLiveData<DownloadStatus>> statuses = new HashMap<>();

    public enum DownloadState {RUNNING, COMPLETE, FAIL}

    public static class DownloadStatus {
        public DownloadState state;
        public float progress;

        public DownloadStatus(DownloadState state, float progress) {
            this.state = state;
            this.progress = progress;
        }

        public DownloadState getState() {
            return state;
        }

        /** 0..100. */
        public float getProgress() {
            return progress;
        }
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton holds no activity.
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public DownloadManager(Context context) {
        this.context = context;
    }

    public void queueDownload(RemotePageItem item) {
        if (item == null) {
            return;
        }
        // The LiveData is fetched on the calling thread before the task is scheduled, so an
        // observer attached right after this call watches the same object the download posts to.
        MutableLiveData<DownloadStatus> status = statusOf(item.getRawId());
        AppSchedulers.io().scheduleDirect(() -> download(item, status));
    }

    public LiveData<DownloadStatus> getDownloadStatus(String id) {
        return statusOf(id);
    }

    /**
     * Synchronized so that two threads asking for the same id get the same LiveData.
     */
    private synchronized MutableLiveData<DownloadStatus> statusOf(String id) {
        MutableLiveData<DownloadStatus> status = statuses.get(id);
        if (status == null) {
            status = new MutableLiveData<>();
            statuses.put(id, status);
        }
        return status;
    }

    private void download(RemotePageItem item, MutableLiveData<DownloadStatus> status) {
        // postValue is used because this runs off the main thread; values posted close together
        // may merge, and the observer then sees only the latest.
        status.postValue(new DownloadStatus(DownloadState.RUNNING, 0));
        File zip = new File(FileUtils.getZipPath(context, item.getRawId()));
        // Written aside and renamed when whole, so a half file never counts as downloaded.
        File part = new File(zip.getPath() + ".part");
        try (Response response = ApiClient.get(item.getZip())) {
            ResponseBody body = response.body();
            // contentLength is -1 when the server does not give it; then no percentages are posted
            // before COMPLETE.
            long total = body.contentLength();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Progress is a percentage: 40000 of 160000 bytes gives 25.
                        status.postValue(new DownloadStatus(DownloadState.RUNNING, done * 100f / total));
                    }
                }
            }
            // The part file becomes the zip only when the whole body has been written.
            if (!part.renameTo(zip)) {
                throw new IOException("cannot rename " + part);
            }
            status.postValue(new DownloadStatus(DownloadState.COMPLETE, 100));
        } catch (Exception e) {
            // Every failure ends here, whether from HTTP, reading, writing or the rename. The part
            // file is removed, the zip path is left as it was, and FAIL carries progress 0.
            part.delete();
            Logger.log(Log.ERROR, "DownloadManager", "download fail: " + item.getRawId(), e);
            status.postValue(new DownloadStatus(DownloadState.FAIL, 0));
        }
    }
}
