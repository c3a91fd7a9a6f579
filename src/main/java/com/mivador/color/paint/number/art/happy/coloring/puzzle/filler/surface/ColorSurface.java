/*
 * Draws a FillerDrawable in the area inside its padding and routes touches to it: a tap fills an
 * area, a pinch zooms around the focus point, and a drag pans. The drawable and the padding are
 * applied through post(), so they can be set from any thread and always take effect on the main
 * thread, and each one recomputes the drawable's viewport. A tap that fills an area also starts a
 * short splatter animation in the fill colour, drawn over the page on every frame while its
 * animator runs.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.surface;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import filler.FillerDrawable;

/**
 * Shows a FillerDrawable fitted inside its padding, and turns a tap into a fill (with the tap
 * effect where one filled), a pinch into zoom and a drag into pan.
 */
public class ColorSurface extends View {
    /** The colour splatter: drops of the colour thrown out from a point while they fade. */
    public static class TapEffect {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /** Draws the splatter at fraction t (0 to 1) of its run, reaching radius at the end. */
        public void draw(Canvas canvas, float x, float y, float radius, int color, float t) {
            paint.setColor(color);
            paint.setAlpha((int) (255 * (1 - t)));
            // Eight drops spaced 45° apart, each turned by a further i % 3 radians; even drops
            // travel the full radius and odd ones 60% of it. For example, at t = 0.5 with radius
            // 80, even drops sit 40 px out and odd ones 24 px out, each 80/6 × 0.75 = 10 px wide,
            // at alpha 127.
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI / 4 * i + i % 3;
                float distance = radius * t * (i % 2 == 0 ? 1 : 0.6f);
                canvas.drawCircle(x + (float) Math.cos(angle) * distance,
                        y + (float) Math.sin(angle) * distance, radius / 6 * (1 - t / 2), paint);
            }
        }
    }

    private final Rect padding = new Rect();
    private final Paint debugPaint = new Paint();
    private FillerDrawable drawable;
    private boolean interactive = true;
    private boolean debug;
    /**
     * Starts with a default effect; setTapEffect(null) turns it off.
     */
    private TapEffect tapEffect = new TapEffect();
    /**
     * The running splatter animator, or the last one that ran; its update listener redraws the
     * view on each frame.
     */
    private ValueAnimator splat;
    private float splatX;
    private float splatY;
    private int splatColor;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ColorSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(@NonNull ScaleGestureDetector detector) {
                        // onTouchEvent drops all events while drawable is null, so drawable is
                        // always set when this runs.
                        drawable.zoom(detector.getScaleFactor(), detector.getFocusX(),
                                detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX,
                                    float distanceY) {
                // The scroll distances point against the finger's movement, so they are negated to
                // make the page follow the finger.
                drawable.pan(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
        // Every tap is a tap: quick taps on nearby areas must not turn into a double tap.
        gestureDetector.setOnDoubleTapListener(null);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.MAGENTA);
    }

    /** May be called off the main thread. */
    public void setPadding(Rect padding) {
        // Copied before posting, so later changes to the caller's Rect do not reach this view.
        Rect copy = new Rect(padding);
        post(() -> {
            this.padding.set(copy);
            updateViewport();
        });
    }

    /** May be called off the main thread. */
    public void setDrawable(FillerDrawable drawable) {
        post(() -> {
            this.drawable = drawable;
            // Registering as the callback lets the drawable ask for redraws, and verifyDrawable
            // accepts it so those requests are honoured.
            drawable.setCallback(this);
            updateViewport();
        });
    }

    /** Outlines the page's bounds. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Null removes the tap effect. */
    public void setTapEffect(TapEffect tapEffect) {
        this.tapEffect = tapEffect;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** Where the page is drawn now, in view coordinates. */
    public RectF getContentBounds() {
        // Returns empty bounds while no drawable is set.
        return drawable == null ? new RectF() : drawable.getContentBounds();
    }

    /** Ends a running tap effect, so that none is left half drawn. */
    public void pause() {
        if (splat != null) {
            splat.end();
        }
    }

    public void resume() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is no drawable or the view is not interactive lets the touch
        // reach views behind it.
        if (drawable == null || !interactive) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // The gesture detector is skipped during a pinch, so a pinch is not also read as a pan or
        // a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the area left inside the padding, so the viewport is recomputed.
        updateViewport();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        drawable.draw(canvas);
        // The effect is drawn only while its animator runs and a tap effect is set, at a radius of
        // one eighth of the view width.
        if (splat != null && splat.isRunning() && tapEffect != null) {
            tapEffect.draw(canvas, splatX, splatY, getWidth() / 8f, splatColor,
                    splat.getAnimatedFraction());
        }
        if (debug) {
            canvas.drawRect(drawable.getContentBounds(), debugPaint);
        }
    }

    private void tap(float x, float y) {
        // A result of 0 shows no splatter, and neither does a null tapEffect; the fill itself has
        // already happened in fillAt.
        int color = drawable.fillAt(x, y);
        if (color == 0 || tapEffect == null) {
            return;
        }
        // A new tap ends the previous splatter first, so only one runs at a time.
        if (splat != null) {
            splat.end();
        }
        splatX = x;
        splatY = y;
        splatColor = color;
        // Runs for 500 ms; its animated fraction is the t passed to TapEffect.draw.
        splat = ValueAnimator.ofFloat(0, 1).setDuration(500);
        splat.addUpdateListener(a -> invalidate());
        splat.start();
    }

    /**
     * Skipped until the view has a width, and onSizeChanged calls it again once it does. For
     * example, a 1080×1920 view with 40 px padding on every side gives a viewport from (40, 40) to
     * (1040, 1880).
     */
    private void updateViewport() {
        if (drawable != null && getWidth() > 0) {
            drawable.setViewport(new RectF(padding.left, padding.top, getWidth() - padding.right,
                    getHeight() - padding.bottom));
        }
    }
}
