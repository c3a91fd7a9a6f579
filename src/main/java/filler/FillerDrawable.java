package filler;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

// SKELETON: to be written by the coloring engine work.
public class FillerDrawable extends Drawable {
    public static class Progress {
        public int number;
        public int color;
        public int totalCount;
        public int filledCount;
    }

    public void setListener(FillerListener listener) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHintPatternColors(int primary, int secondary) {
    }

    public void setFillAnimationEnabled(boolean enabled) {
    }

    public void selectNumber(int number) {
    }

    public void showHint() {
    }

    public void resetZoom(boolean animate) {
    }

    public void play() {
    }

    public void animateTo(RectF rect, int duration, TimeInterpolator interpolator, Runnable onEnd) {
    }

    public void release() {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
