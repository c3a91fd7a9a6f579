/*
 * Gives every FillerListener call an empty body, so a subclass overrides only the calls it needs
 * and the rest are ignored. No state is kept and no call is forwarded.
 */
package filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A FillerListener that does nothing, for listeners that want only some of the calls.
 */
public class FillerListenerAdapter implements FillerListener {
    /**
     * Each method returns at once, so an override need not call super.
     */
    @Override
    public void onReady(ArrayList<FillerDrawable.Progress> progresses, float initProgress) {
    }

    @Override
    public void onNumberSelected(int number) {
    }

    @Override
    public void onAreaFilled() {
    }

    @Override
    public void onFillFailed(FailReason failReason) {
    }

    @Override
    public void onProgressChanged(int number, int filledCount, float numberProgress, float totalProgress) {
    }

    @Override
    public void onFillComplete() {
    }

    @Override
    public void onHintUsed(int timesCount) {
    }

    @Override
    public void onScaleChanged(float progress, float step, boolean expanded) {
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayEnd() {
    }

    @Override
    public void onSave(int duration, ArrayList<String> paths, Bitmap bitmap, float progress) {
    }

    @Override
    public void onError(Throwable throwable) {
    }
}
