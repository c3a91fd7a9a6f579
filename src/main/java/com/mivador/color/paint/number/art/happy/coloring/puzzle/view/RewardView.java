/*
 * Plays a one-off reward animation. playReward adds a "+N" text at the frame's centre, moves it
 * over 900 ms to the centre of the view set by setDestView while halving its size, then removes
 * the text and calls the callback. setDestView must come before playReward, because every
 * animation frame reads the dest view's position and size.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Flies "+N" from its centre to its dest view, shrinking, then calls its callback. */
public class RewardView extends FrameLayout {
    public interface OnAnimEndCallback {
        void onRewardAnimEnd();
    }

    private View destView;
    private OnAnimEndCallback callback;

    public RewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDestView(View destView) {
        this.destView = destView;
    }

    public void setOnAnimEndCallback(OnAnimEndCallback callback) {
        this.callback = callback;
    }

    public void playReward(int gain) {
        TextView text = new TextView(getContext());
        text.setText("+" + gain);
        text.setTextSize(32);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextColor(Color.parseColor("#FB8C00"));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // These arrays are reused by every frame. Both positions are read again on each frame, so
        // the text still lands on target if either view moves during the animation.
        int[] from = new int[2];
        int[] to = new int[2];
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(900);
        animator.addUpdateListener(a -> {
            float t = a.getAnimatedFraction();
            getLocationInWindow(from);
            destView.getLocationInWindow(to);
            // From the text's laid-out centre to the dest view's centre.
            text.setTranslationX(t * (to[0] - from[0] + destView.getWidth() / 2f
                    - text.getLeft() - text.getWidth() / 2f));
            // The y shift works as for x: the window offset plus the dest's half height, minus the
            // text's top and half height, times t. At t = 0.5 the text is halfway there.
            text.setTranslationY(t * (to[1] - from[1] + destView.getHeight() / 2f
                    - text.getTop() - text.getHeight() / 2f));
            // Scale runs from 1 at the start to 0.5 at the end; at t = 0.5 it is 0.75.
            text.setScaleX(1 - t / 2);
            text.setScaleY(1 - t / 2);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each call adds and removes its own TextView, so overlapping rewards each clean
                // up their own text before the callback runs.
                removeView(text);
                if (callback != null) {
                    callback.onRewardAnimEnd();
                }
            }
        });
        animator.start();
    }
}
