package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// SKELETON: to be written by the coloring engine work.
public class AdBounceView extends FrameLayout {
    public interface Callback {
        void onClick();

        void onClose();

        boolean isReady();
    }

    public AdBounceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
    }

    public void startBounce() {
    }

    public void stopBounce() {
    }
}
