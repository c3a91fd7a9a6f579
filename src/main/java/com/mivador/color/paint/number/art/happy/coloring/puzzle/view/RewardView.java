package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

// SKELETON: to be written by the coloring engine work.
public class RewardView extends FrameLayout {
    public interface OnAnimEndCallback {
        void onRewardAnimEnd();
    }

    public RewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDestView(View destView) {
    }

    public void setOnAnimEndCallback(OnAnimEndCallback callback) {
    }

    public void playReward(int gain) {
    }
}
