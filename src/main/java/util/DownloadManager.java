package util;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.model.RemotePageItem;

// SKELETON: to be written by the library data work.
public class DownloadManager {
    public static DownloadManager instance;

    public enum DownloadState {RUNNING, COMPLETE, FAIL}

    public static class DownloadStatus {
        public DownloadState getState() {
            return null;
        }

        public float getProgress() {
            return 0;
        }
    }

    public static DownloadManager getInstance(Context context) {
        return new DownloadManager();
    }

    public void queueDownload(RemotePageItem item) {
    }

    public LiveData<DownloadStatus> getDownloadStatus(String id) {
        return new MutableLiveData<>();
    }
}
