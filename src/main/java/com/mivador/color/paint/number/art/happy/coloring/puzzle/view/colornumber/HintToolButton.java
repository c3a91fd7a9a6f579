package com.mivador.color.paint.number.art.happy.coloring.puzzle.view.colornumber;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.RewardView;

// SKELETON: to be written by the coloring engine work.
public class HintToolButton extends FrameLayout implements RewardView.OnAnimEndCallback {
    public HintToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRewardAnimDoneListener(Runnable listener) {
    }

    public void refreshCount() {
    }

    public void showDisabled() {
    }

    @Override
    public void onRewardAnimEnd() {
    }
}
