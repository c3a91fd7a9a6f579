package com.mivador.color.paint.number.art.happy.coloring.puzzle.view.colornumber;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

import numbers.NumberProgress;

// SKELETON: to be written by the coloring engine work.
public class ColorNumberPanel extends FrameLayout {
    public interface Listener {
        void onNumberClick(int number);
    }

    public ColorNumberPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(Listener listener) {
    }

    public void setExplosionFieldMarginBottom(int margin) {
    }

    public void setProgressList(ArrayList<NumberProgress> progresses) {
    }

    public void selectNumber(int number) {
    }

    public void updateNumberProgress(int number, int filledCount) {
    }
}
