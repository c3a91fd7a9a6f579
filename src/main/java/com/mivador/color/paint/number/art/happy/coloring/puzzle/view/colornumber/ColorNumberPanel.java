/*
 * Keeps a scrolling row of number items in step with a map of progress by number. Each item's tag
 * is its number, which is how selectNumber, updateNumberProgress and show find both the view and
 * its progress. setProgressList must run first to build the row. selectNumber then rings the
 * chosen item. updateNumberProgress relabels an item or, once its number is complete, plays the
 * splatter in the root view's overlay, removes the item and may hand the next number to the
 * listener. A click only reports its number; the panel changes the ring only when selectNumber is
 * called.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view.colornumber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;
import com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.surface.ColorSurface;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.NetworkMonitor;
import numbers.NumberProgress;

/**
 * The row of numbers still to fill, each in its colour with how many of its areas are left. A tap
 * reports the number to the listener. A finished number leaves the row with a splatter of its
 * colour over the window (above the banner), and with auto next on the next number is selected.
 */
public class ColorNumberPanel extends FrameLayout {
    public interface Listener {
        void onNumberClick(int number);
    }

    /**
     * The row can be wider than the panel, so the scroll view lets it move sideways, and
     * selectNumber centres an item in it.
     */
    private final HorizontalScrollView scroll;
    private final LinearLayout row;
    /**
     * Holds only unfinished numbers, and an entry leaves together with its item, so a missing key
     * means the number is done or was never shown.
     */
    private final HashMap<Integer, NumberProgress> progresses = new HashMap<>();
    private Listener listener;
    /**
     * Compared with each item's number in show and updateNumberProgress; it holds 0 until
     * selectNumber runs.
     */
    private int selected;
    private int explosionMarginBottom;

    public ColorNumberPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setClickListener(Listener listener) {
        this.listener = listener;
    }

    /** Keeps the splatter of a finished number off the banner this tall below the panel. */
    public void setExplosionFieldMarginBottom(int margin) {
        explosionMarginBottom = margin;
    }

    /** Shows the unfinished numbers, in the list's order. */
    public void setProgressList(ArrayList<NumberProgress> list) {
        // Clearing both the views and the map lets the panel be rebuilt from a fresh list; the
        // current selection is kept.
        row.removeAllViews();
        progresses.clear();
        int size = getResources().getDimensionPixelSize(R.dimen.number_item_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.number_item_margin);
        for (NumberProgress progress : list) {
            // Numbers that are already complete get no item, so a page opened part way through
            // shows only what is left.
            if (progress.filledCount >= progress.totalCount) {
                continue;
            }
            progresses.put(progress.number, progress);
            TextView item = new TextView(getContext());
            item.setTag(progress.number);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(12);
            // The text colour follows the disc's luminance: black on discs above 0.5, white on
            // darker ones, so the count stays readable.
            item.setTextColor(ColorUtils.calculateLuminance(progress.color) > 0.5
                    ? Color.BLACK : Color.WHITE);
            // The click reports this progress's number and leaves the selection as it is.
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNumberClick(progress.number);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            row.addView(item, params);
            // Labels and colours the item at once, ringing it if its number equals the current
            // selection.
            show(item);
        }
    }

    /** Marks the number as the selected one and scrolls it into view. */
    public void selectNumber(int number) {
        selected = number;
        // Every item is redrawn, because the ring must leave the old selection as well as appear
        // on the new one.
        for (int i = 0; i < row.getChildCount(); i++) {
            show(row.getChildAt(i));
        }
        View item = row.findViewWithTag(number);
        if (item != null) {
            // Scrolls so that the item's centre meets the scroll view's centre. For example, an
            // item at left 400 and 60 wide in a scroll view 300 wide gives 400 + 30 - 150 = 280.
            scroll.smoothScrollTo(item.getLeft() + item.getWidth() / 2 - scroll.getWidth() / 2, 0);
        }
    }

    public void updateNumberProgress(int number, int filledCount) {
        NumberProgress progress = progresses.get(number);
        View item = row.findViewWithTag(number);
        // Updates for numbers that are not in the row, such as ones already completed and removed,
        // are ignored.
        if (progress == null || item == null) {
            return;
        }
        progress.setFilledCount(filledCount);
        // While the number is unfinished, the item is only relabelled with the new count left.
        if (filledCount < progress.totalCount) {
            show(item);
            return;
        }
        // explode reads the item's window position at once, so it must run before the item is
        // removed.
        explode(item, progress.color);
        // The index is taken before removal, so afterwards it points at the item that followed the
        // finished one, and the modulo below wraps to the first item. For example, finishing index
        // 2 of 3 leaves 2 items and picks 2 % 2 = 0.
        int index = row.indexOfChild(item);
        row.removeView(item);
        progresses.remove(number);
        NetworkMonitor.ColorSettings settings = NetworkMonitor.getInstance(
                getContext().getApplicationContext()).getSettingsLiveData().getValue();
        // Auto next moves on only from the selected number, and only while some number is still
        // left in the row.
        if (number == selected && settings.autoNext && row.getChildCount() > 0 && listener != null) {
            listener.onNumberClick((int) row.getChildAt(index % row.getChildCount()).getTag());
        }
    }

    /** An item: a disc in the number's colour, ringed when selected, with the number and what is left. */
    private void show(View item) {
        // Relies on the item's number being in progresses; setProgressList and
        // updateNumberProgress add and remove the two together.
        NumberProgress progress = progresses.get((int) item.getTag());
        ((TextView) item).setText(getContext().getString(R.string.number_left, progress.number,
                progress.totalCount - progress.filledCount));
        // A new drawable is built on each call, so the ring is absent unless this item is the
        // selected one.
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(progress.color);
        if (progress.number == selected) {
            disc.setStroke(getResources().getDimensionPixelSize(R.dimen.number_item_stroke),
                    Color.DKGRAY);
        }
        item.setBackground(disc);
    }

    /** Throws the colour out from the item, drawn over the window but not over the banner. */
    private void explode(View item, int color) {
        // The root view spans the window, so its overlay can draw the splatter beyond the panel's
        // bounds.
        View root = getRootView();
        int[] at = new int[2];
        item.getLocationInWindow(at);
        // The item's centre in window coordinates is used as the splatter's origin in the root
        // overlay.
        float x = at[0] + item.getWidth() / 2f;
        float y = at[1] + item.getHeight() / 2f;
        ColorSurface.TapEffect effect = new ColorSurface.TapEffect();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(600);
        Drawable field = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                // The clip ends explosionMarginBottom pixels above the root's bottom, which keeps
                // the banner below uncovered.
                canvas.clipRect(0, 0, root.getWidth(), root.getHeight() - explosionMarginBottom);
                // Each redraw reads the animator's current fraction, so the update listener only
                // has to invalidate the drawable.
                effect.draw(canvas, x, y, item.getWidth(), color, animator.getAnimatedFraction());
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
        };
        // The bounds span the whole root, so the overlay redraws the effect anywhere in the
        // window.
        field.setBounds(0, 0, root.getWidth(), root.getHeight());
        root.getOverlay().add(field);
        animator.addUpdateListener(a -> field.invalidateSelf());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the drawable when the animation ends is what clears the splatter from
                // the window.
                root.getOverlay().remove(field);
            }
        });
        animator.start();
    }
}
