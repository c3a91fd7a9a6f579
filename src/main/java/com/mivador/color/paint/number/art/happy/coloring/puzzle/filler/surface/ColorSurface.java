package com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.surface;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import filler.FillerDrawable;

// SKELETON: to be written by the coloring engine work.
public class ColorSurface extends View {
    public static class TapEffect {
    }

    public ColorSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPadding(Rect padding) {
    }

    public void setDrawable(FillerDrawable drawable) {
    }

    public void setDebug(boolean debug) {
    }

    public void setTapEffect(TapEffect tapEffect) {
    }

    public void setInteractive(boolean interactive) {
    }

    public RectF getContentBounds() {
        return new RectF();
    }

    public void pause() {
    }

    public void resume() {
    }
}
