/*
 * Callbacks a FillerDrawable sends to its host as the page becomes ready, numbers are picked,
 * fills succeed or fail, the view zooms, playback runs and the work is saved.
 * FillerListenerAdapter gives every call an empty body.
 */
package filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * What a FillerDrawable reports. Every call arrives on the main thread.
 */
public interface FillerListener {
    enum FailReason {WRONG_NUMBER, NO_NUMBER_SELECTED}

    void onReady(ArrayList<FillerDrawable.Progress> progresses, float initProgress);

    void onNumberSelected(int number);

    void onAreaFilled();

    void onFillFailed(FailReason failReason);

    /** number, its filled count, its fraction filled, and the fraction of the whole page filled. */
    void onProgressChanged(int number, int filledCount, float numberProgress, float totalProgress);

    void onFillComplete();

    void onHintUsed(int timesCount);

    void onScaleChanged(float progress, float step, boolean expanded);

    void onPlayStart();

    void onPlayEnd();

    /** The fill order as area indexes, the picture and the fraction filled. */
    void onSave(int duration, ArrayList<String> paths, Bitmap bitmap, float progress);

    void onError(Throwable throwable);
}
