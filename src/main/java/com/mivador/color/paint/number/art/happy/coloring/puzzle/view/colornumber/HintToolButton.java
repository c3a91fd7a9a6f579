/*
 * A FrameLayout with a full-size hint label and a small count mark in its top end corner.
 * refreshCount reads the stored hint count and shows it, or the ad mark text when it is zero or
 * below. It must be called again after the count changes, because nothing here watches the count.
 * As a RewardView callback, it forwards the end of the reward animation to the runnable set by
 * setOnRewardAnimDoneListener.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view.colornumber;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.view.RewardView;

import util.HintCounter;

/** The hint button, with the stored hint count in its corner, or an "AD" mark when none is left. */
public class HintToolButton extends FrameLayout implements RewardView.OnAnimEndCallback {
    /**
     * Added after the icon, so it is drawn above it.
     */
    private final TextView count;
    private Runnable onRewardAnimDone;

    public HintToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView icon = new TextView(context);
        icon.setText(R.string.hint);
        icon.setGravity(Gravity.CENTER);
        icon.setBackgroundResource(R.drawable.bg_hint_button);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        count = new TextView(context);
        count.setGravity(Gravity.CENTER);
        count.setTextSize(10);
        count.setTextColor(Color.WHITE);
        count.setBackgroundResource(R.drawable.bg_small_mark);
        int size = getResources().getDimensionPixelSize(R.dimen.small_mark_size);
        addView(count, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /**
     * Each call replaces the previous runnable; with null, the end of the reward animation is not
     * forwarded.
     */
    public void setOnRewardAnimDoneListener(Runnable listener) {
        onRewardAnimDone = listener;
    }

    public void refreshCount() {
        int hints = HintCounter.getHintCount(getContext());
        // Any count of 0 or less shows the ad mark instead of a number.
        count.setText(hints > 0 ? String.valueOf(hints) : getContext().getString(R.string.ad_mark));
    }

    /** Dims the button for a moment: it cannot act yet. */
    public void showDisabled() {
        // Drops to 40% opacity and fades back to full over 600 ms; a repeated call restarts the
        // fade from 0.4.
        setAlpha(0.4f);
        animate().alpha(1).setDuration(600);
    }

    @Override
    public void onRewardAnimEnd() {
        if (onRewardAnimDone != null) {
            onRewardAnimDone.run();
        }
    }
}
