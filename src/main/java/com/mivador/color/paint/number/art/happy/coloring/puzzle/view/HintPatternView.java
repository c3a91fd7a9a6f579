package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// SKELETON: to be written by the settings work.
public class HintPatternView extends View {
    public HintPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternSwatch getHintPattern() {
        return null;
    }

    public void setHintPattern(PatternSwatch swatch) {
    }
}
