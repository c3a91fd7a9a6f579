/*
 * Builds a floating ad button in code: a full-size AD label with a small close mark pinned to its
 * top-end corner. startBounce shows the button and starts an endless up-and-down animation only
 * when the callback reports an ad ready, and hides it otherwise. stopBounce halts the motion and
 * resets the offset. The view starts hidden, so nothing appears until startBounce is called while
 * an ad is ready.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

/**
 * The floating "AD" button: shown only while its callback says an ad is ready, bouncing while
 * started. A tap reports onClick; its close mark hides it and reports onClose.
 */
public class AdBounceView extends FrameLayout {
    public interface Callback {
        void onClick();

        void onClose();

        boolean isReady();
    }

    private final ObjectAnimator bounce;
    private Callback callback;

    public AdBounceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView ad = new TextView(context);
        ad.setText(R.string.ad_mark);
        ad.setGravity(Gravity.CENTER);
        ad.setTypeface(Typeface.DEFAULT_BOLD);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundResource(R.drawable.bg_ad_bounce);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText(R.string.close_mark);
        close.setGravity(Gravity.CENTER);
        close.setTextColor(Color.WHITE);
        close.setBackgroundResource(R.drawable.bg_small_mark);
        int size = getResources().getDimensionPixelSize(R.dimen.small_mark_size);
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // The AD label has no click listener of its own, so taps on it fall through to this frame.
        setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick();
            }
        });
        // The close mark has its own listener, so its taps never reach the frame's onClick.
        close.setOnClickListener(v -> {
            stopBounce();
            setVisibility(GONE);
            if (callback != null) {
                callback.onClose();
            }
        });
        // One cycle rises by ad_bounce_height and returns to 0 over 1200 ms, repeating until it is
        // cancelled.
        bounce = ObjectAnimator.ofFloat(this, TRANSLATION_Y, 0,
                -getResources().getDimension(R.dimen.ad_bounce_height), 0);
        bounce.setDuration(1200);
        bounce.setRepeatCount(ValueAnimator.INFINITE);
        setVisibility(GONE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void startBounce() {
        // Readiness is checked on every call, so calling this after the ad has been used hides the
        // button.
        if (callback == null || !callback.isReady()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // A call while the animation is already running leaves it as it is instead of restarting
        // it.
        if (!bounce.isStarted()) {
            bounce.start();
        }
    }

    public void stopBounce() {
        bounce.cancel();
        // cancel() leaves the view wherever the cycle stopped, so the offset is reset by hand.
        setTranslationY(0);
    }
}
