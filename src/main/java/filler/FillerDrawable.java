/*
 * Holds a coloring page as numbered areas and line paths, with a Progress per number and the fill
 * order kept as area indexes in tasks. fill is the only place that changes these, both when the
 * saved order is replayed at construction and on a successful tap in fillAt. Drawing goes through
 * drawPage under the view transform, which zoom, pan, showHint, resetZoom and animateTo change.
 * setViewport must come first, because fit and pan clamp against the viewport. report hands every
 * event to the listener on the main thread, and release stops the animations, renders the saved
 * picture and detaches the listener.
 */
package filler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A coloring page. A tap fills an area when the area's number is selected; unfilled areas show
 * their number (and the hint pattern while their number is selected and highlight is on), filled
 * ones their colour, and the line art lies on top. The page is drawn through one view transform,
 * view = page * scale + (dx, dy), which pinch, drag, hints and animations move.
 * Built on any thread; from setListener on it is used on the main thread, and every listener call
 * is posted there.
 */
public class FillerDrawable extends Drawable {
    /**
     * There is one per number, kept at index number - 1 in progresses; totalCount counts the
     * number's areas and filledCount those filled.
     */
    public static class Progress {
        public int number;
        public int color;
        public int totalCount;
        public int filledCount;
    }

    /** A path of page.svg: an area with its number (from 1), or line art with its stroke width. */
    public static class Area {
        public Path path;
        public int number;
        public int color;
        public float stroke;
        /**
         * Set in the constructor: bounds in page units, and region in region units, which are page
         * units times regionScale.
         */
        final RectF bounds = new RectF();
        final Region region = new Region();
        int order = -1; // place in the fill order, -1 while unfilled
        float fill = 1; // fraction of the fill animation
        float fillX, fillY; // where the fill animation starts
    }

    private interface Call {
        void to(FillerListener listener);
    }

    /** Zoom runs from the fitted page up to this many times it. */
    private static final float MAX_ZOOM = 8;
    /** Regions are built this many units over the page's longer side, so taps test the shape finely. */
    private static final float REGION_SIZE = 4096;
    /** The saved picture's longer side in pixels. */
    private static final float OUTPUT_SIZE = 1024;

    private final float width;
    private final float height;
    /**
     * Converts page units to region units. For example, a 512 by 256 page gives 4096 / 512 = 8, so
     * a tap is tested to 1/8 of a page unit.
     */
    private final float regionScale;
    private final ArrayList<Area> areas;
    private final ArrayList<Area> lines;
    /**
     * Sized by the largest area number and indexed by number - 1; a number with no area leaves its
     * slot null.
     */
    private final Progress[] progresses;
    /**
     * Area indexes as strings, in fill order. Its size is also the count of filled areas, which
     * drives totalProgress, completion and play.
     */
    private final ArrayList<String> tasks = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint();
    /**
     * Taken when the page is built, so the duration reported on save counts from construction.
     */
    private final long startTime = SystemClock.uptimeMillis();
    private final RectF viewport = new RectF();
    private FillerListener listener;
    private boolean highlight;
    private boolean fillAnimation;
    private int selected; // 0 while no number is selected
    private float scale = 1;
    private float dx;
    private float dy;
    /**
     * The scale at which the page fits the viewport; the zoom limits and the reported zoom are
     * relative to it.
     */
    private float fitScale = 1;
    private ValueAnimator viewAnimator;
    private ValueAnimator playAnimator;
    /**
     * While true, drawPage shows only the first playCount fills and no marks.
     */
    private boolean playing;
    private int playCount;
    private int hintsUsed;

    public FillerDrawable(float width, float height, ArrayList<Area> areas, ArrayList<Area> lines,
                          ArrayList<String> tasks) {
        this.width = width;
        this.height = height;
        this.areas = areas;
        this.lines = lines;
        regionScale = REGION_SIZE / Math.max(width, height);
        Matrix toRegion = new Matrix();
        toRegion.setScale(regionScale, regionScale);
        Path scaled = new Path();
        RectF scaledBounds = new RectF();
        Rect clip = new Rect();
        int numbers = 0;
        // The first pass finds the highest number, which sizes progresses; numbers start from 1,
        // so area.number - 1 is the index.
        for (Area area : areas) {
            numbers = Math.max(numbers, area.number);
        }
        progresses = new Progress[numbers];
        for (Area area : areas) {
            area.path.computeBounds(area.bounds, true);
            // Regions work in integer coordinates, so the path is scaled up first, and the clip is
            // its bounds rounded outward so no part of the shape is cut off.
            area.path.transform(toRegion, scaled);
            scaled.computeBounds(scaledBounds, true);
            scaledBounds.roundOut(clip);
            area.region.setPath(scaled, new Region(clip));
            // The first area met for a number sets that number's colour.
            Progress progress = progresses[area.number - 1];
            if (progress == null) {
                progress = progresses[area.number - 1] = new Progress();
                progress.number = area.number;
                progress.color = area.color;
            }
            progress.totalCount++;
        }
        // The saved fill order is replayed, so the page opens as it was left.
        if (tasks != null) {
            // fill skips areas that are already filled, so a repeated index counts once; an entry
            // that is not an integer makes parseInt throw NumberFormatException.
            for (String task : tasks) {
                fill(Integer.parseInt(task));
            }
        }
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Reports onReady at once (posted), with each number's progress. */
    public void setListener(FillerListener listener) {
        this.listener = listener;
        // The list and the total are captured before posting, so the listener gets the state as it
        // was at this call.
        ArrayList<Progress> list = new ArrayList<>(Arrays.asList(progresses));
        float total = totalProgress();
        report(l -> l.onReady(list, total));
    }

    public void setHighlightEnabled(boolean enabled) {
        highlight = enabled;
    }

    /** The hint pattern: a checkerboard of the two colours, 80 cells over the page's longer side. */
    public void setHintPatternColors(int primary, int secondary) {
        // A 2 by 2 bitmap with primary on one diagonal and secondary on the other.
        Bitmap tile = Bitmap.createBitmap(new int[]{primary, secondary, secondary, primary}, 2, 2,
                Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix cells = new Matrix();
        // Each bitmap pixel spans max(width, height) / 80 page units; for example, an 800 unit
        // side gives 10 unit cells. Turning filtering off keeps the cell edges sharp when scaled.
        cells.setScale(Math.max(width, height) / 80, Math.max(width, height) / 80);
        shader.setLocalMatrix(cells);
        hintPaint.setShader(shader);
        hintPaint.setFilterBitmap(false);
    }

    public void setFillAnimationEnabled(boolean enabled) {
        fillAnimation = enabled;
    }

    public void selectNumber(int number) {
        selected = number;
        invalidateSelf();
        report(l -> l.onNumberSelected(number));
    }

    /** Where the page fits at zoom 1, in view coordinates: the surface without its padding. */
    public void setViewport(RectF rect) {
        viewport.set(rect);
        // Resets scale and position to the fit, which drops any current zoom.
        float[] fit = fit(rect);
        fitScale = fit[0];
        apply(fit);
        invalidateSelf();
    }

    public RectF getContentBounds() {
        return new RectF(dx, dy, dx + width * scale, dy + height * scale);
    }

    /** Fills the area under a view point when its number is selected; returns its colour, else 0. */
    public int fillAt(float x, float y) {
        // Inverse of the view transform. For example, with scale 2 and dx 100, view x 300 is page
        // x 100.
        float px = (x - dx) / scale;
        float py = (y - dy) / scale;
        // Walks from the last area, which is drawn on top, so a tap on overlapping areas goes to
        // the topmost one.
        for (int i = areas.size() - 1; i >= 0; i--) {
            Area area = areas.get(i);
            if (!area.region.contains((int) (px * regionScale), (int) (py * regionScale))) {
                continue;
            }
            // A tap on an area that is already filled does nothing and reports nothing.
            if (area.order >= 0) {
                return 0;
            }
            if (area.number != selected) {
                FillerListener.FailReason reason = selected == 0
                        ? FillerListener.FailReason.NO_NUMBER_SELECTED
                        : FillerListener.FailReason.WRONG_NUMBER;
                report(l -> l.onFillFailed(reason));
                return 0;
            }
            // The fill happens before the progress is read, so filled already counts this area.
            fill(i);
            if (fillAnimation) {
                // fill restarts at 0 and grows to 1 over 400 ms; until then drawPage draws a
                // clipped circle growing from the tap point.
                area.fill = 0;
                area.fillX = px;
                area.fillY = py;
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(400);
                animator.addUpdateListener(a -> {
                    area.fill = (float) a.getAnimatedValue();
                    invalidateSelf();
                });
                animator.start();
            }
            invalidateSelf();
            Progress progress = progresses[area.number - 1];
            // The values are copied into locals, so the posted calls report this moment rather
            // than later changes.
            int filled = progress.filledCount;
            float numberProgress = (float) filled / progress.totalCount;
            float total = totalProgress();
            report(FillerListener::onAreaFilled);
            report(l -> l.onProgressChanged(area.number, filled, numberProgress, total));
            // Every area has been filled once exactly when tasks holds as many entries as there
            // are areas.
            if (tasks.size() == areas.size()) {
                report(FillerListener::onFillComplete);
            }
            return area.color;
        }
        return 0;
    }

    /** Pinch: scales about the focus point, between the fitted page and MAX_ZOOM times it. */
    public void zoom(float factor, float focusX, float focusY) {
        // The clamp keeps the scale between fitScale and eight times it. For example, fitScale 0.5
        // gives a range of 0.5 to 4, and a factor that would go past either end stops at it.
        float s = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
        // Keeps the page point under the focus fixed: its distance from dx grows by s / scale.
        dx = focusX - (focusX - dx) * s / scale;
        dy = focusY - (focusY - dy) * s / scale;
        scale = s;
        // pan(0, 0) applies the centre clamp again for the new scale.
        pan(0, 0);
        reportScale(factor);
    }

    /** Drag: moves the page, keeping its centre inside the viewport. */
    public void pan(float byX, float byY) {
        // Clamps dx so that the page's centre x, dx + width * scale / 2, stays between the
        // viewport's left and right; the y clamp below works the same way.
        dx = Math.max(viewport.left - width * scale / 2,
                Math.min(viewport.right - width * scale / 2, dx + byX));
        dy = Math.max(viewport.top - height * scale / 2,
                Math.min(viewport.bottom - height * scale / 2, dy + byY));
        invalidateSelf();
    }

    /**
     * Zooms to an unfilled area of the selected number (with none selected, to the first unfilled
     * area, selecting its number) and counts one hint used.
     */
    public void showHint() {
        Area target = null;
        for (Area area : areas) {
            // Takes the first unfilled area, but keeps searching for one of the selected number
            // and stops at the first such area.
            if (area.order < 0 && (target == null || area.number == selected)) {
                target = area;
                if (area.number == selected) {
                    break;
                }
            }
        }
        if (target == null) {
            return;
        }
        if (target.number != selected) {
            selectNumber(target.number);
        }
        // The area takes a third of the viewport, zoomed in at least twice so that it stands out.
        float s = Math.min(viewport.width(), viewport.height()) / 3
                / Math.max(target.bounds.width(), target.bounds.height());
        // The area is made to take a third of the viewport's smaller side. For example, a 900 by
        // 1200 viewport and an area 50 units across give 300 / 50 = 6, which is then held between
        // 2 and 8 times fitScale.
        s = Math.min(fitScale * MAX_ZOOM, Math.max(fitScale * 2, s));
        // The target transform puts the area's bounds centre at the viewport's centre.
        animateView(new float[]{s, viewport.centerX() - target.bounds.centerX() * s,
                viewport.centerY() - target.bounds.centerY() * s}, 400, null, null);
        // The hint is counted when the zoom starts, not when it ends.
        int used = ++hintsUsed;
        report(l -> l.onHintUsed(used));
    }

    public void resetZoom(boolean animate) {
        animateView(fit(viewport), animate ? 300 : 0, null, null);
    }

    /** Moves the page to fit in the rect (view coordinates), then runs onEnd. */
    public void animateTo(RectF rect, int duration, TimeInterpolator interpolator, Runnable onEnd) {
        animateView(fit(rect), duration, interpolator, onEnd);
    }

    /** Replays the fill order as an animation. */
    public void play() {
        if (playAnimator != null) {
            playAnimator.cancel();
        }
        playing = true;
        report(FillerListener::onPlayStart);
        // Animates how many fills are shown, from none to all. The duration is 500 ms plus 100 ms
        // per fill, capped at 4 s, so 20 fills take 2.5 s and 35 or more take 4 s.
        playAnimator = ValueAnimator.ofInt(0, tasks.size())
                .setDuration(Math.min(4000, 500 + 100L * tasks.size()));
        playAnimator.addUpdateListener(a -> {
            playCount = (int) a.getAnimatedValue();
            invalidateSelf();
        });
        playAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when play cancels an earlier run, so that run still reports onPlayEnd.
                playing = false;
                invalidateSelf();
                report(FillerListener::onPlayEnd);
            }
        });
        playAnimator.start();
    }

    /** Stops the animations and, when anything was filled, reports onSave with the picture. */
    public void release() {
        for (ValueAnimator animator : new ValueAnimator[]{viewAnimator, playAnimator}) {
            if (animator != null) {
                // The listeners are removed before cancel, so no onPlayEnd, scale report or onEnd
                // runnable fires after release.
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        playing = false;
        // If nothing was filled, no save is reported.
        if (!tasks.isEmpty()) {
            // The longer side becomes 1024 pixels; for example, a 2048 by 1024 page gives k = 0.5
            // and a 1024 by 512 bitmap.
            float k = OUTPUT_SIZE / Math.max(width, height);
            Bitmap bitmap = Bitmap.createBitmap(Math.round(width * k), Math.round(height * k),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(k, k);
            // With marks off, the picture holds only white, fills and line art, with no numbers or
            // pattern.
            drawPage(canvas, false);
            int duration = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
            ArrayList<String> order = new ArrayList<>(tasks);
            float progress = totalProgress();
            // The listener is still set at this point and is cleared only afterwards, so onSave is
            // still posted to it.
            report(l -> l.onSave(duration, order, bitmap, progress));
        }
        listener = null;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        // Marks are hidden during play.
        drawPage(canvas, !playing);
        canvas.restore();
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

    /** Draws the page in page units; marks are the numbers, hint pattern and fill animation. */
    private void drawPage(Canvas canvas, boolean marks) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        for (Area area : areas) {
            // During play, an area shows only if its place in the fill order is below playCount.
            if (area.order >= 0 && (!playing || area.order < playCount)) {
                paint.setColor(area.color);
                if (marks && area.fill < 1) {
                    canvas.save();
                    canvas.clipPath(area.path);
                    // The radius at fill 1, width + height, exceeds the bounds' diagonal, so the
                    // circle covers the area from any start point inside it.
                    canvas.drawCircle(area.fillX, area.fillY,
                            area.fill * (area.bounds.width() + area.bounds.height()), paint);
                    canvas.restore();
                } else {
                    canvas.drawPath(area.path, paint);
                }
            } else if (marks) {
                // The pattern is drawn only over unfilled areas of the selected number, and only
                // while highlight is on.
                if (highlight && area.number == selected) {
                    canvas.drawPath(area.path, hintPaint);
                }
                // The text size is half the area's smaller side, and the baseline is lowered by a
                // third of that size so the digits sit around the bounds' centre.
                textPaint.setTextSize(Math.min(area.bounds.width(), area.bounds.height()) / 2);
                canvas.drawText(String.valueOf(area.number), area.bounds.centerX(),
                        area.bounds.centerY() + textPaint.getTextSize() / 3, textPaint);
            }
        }
        // Lines are drawn last so the art lies over the fills.
        for (Area line : lines) {
            linePaint.setColor(line.color);
            linePaint.setStrokeWidth(line.stroke);
            canvas.drawPath(line.path, linePaint);
        }
    }

    /** Marks an area filled, last in the fill order. */
    private void fill(int index) {
        Area area = areas.get(index);
        if (area.order < 0) {
            // order is taken before the add, so the first fill gets 0.
            area.order = tasks.size();
            tasks.add(String.valueOf(index));
            progresses[area.number - 1].filledCount++;
        }
    }

    private float totalProgress() {
        // An empty page reports 0 instead of dividing by zero.
        return areas.isEmpty() ? 0 : (float) tasks.size() / areas.size();
    }

    /** The transform {scale, dx, dy} that centres the page in the rect at the largest fitting scale. */
    private float[] fit(RectF rect) {
        // For example, a 100 by 200 page in a 300 by 300 rect gives s = min(3, 1.5) = 1.5, so a
        // 150 by 300 page centred across the rect.
        float s = Math.min(rect.width() / width, rect.height() / height);
        return new float[]{s, rect.centerX() - width * s / 2, rect.centerY() - height * s / 2};
    }

    private void apply(float[] transform) {
        scale = transform[0];
        dx = transform[1];
        dy = transform[2];
    }

    private void animateView(float[] to, int duration, TimeInterpolator interpolator, Runnable onEnd) {
        if (viewAnimator != null) {
            viewAnimator.cancel();
        }
        // Starts from the current transform, so cutting into a running animation continues from
        // wherever it stopped.
        float[] from = {scale, dx, dy};
        viewAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        if (interpolator != null) {
            viewAnimator.setInterpolator(interpolator);
        }
        viewAnimator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            float[] now = new float[3];
            for (int i = 0; i < 3; i++) {
                // Blends scale and offsets linearly; the interpolator, if set, shapes t.
                now[i] = from[i] + (to[i] - from[i]) * t;
            }
            apply(now);
            invalidateSelf();
        });
        viewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The step is the ratio of the end scale to the start scale.
                reportScale(to[0] / from[0]);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        viewAnimator.start();
    }

    private void reportScale(float step) {
        // zoom is 1 at the fit and 8 at the maximum; the first value maps that to 0 to 1, so zoom
        // 4.5 gives 0.5. The flag turns true once zoom passes 1.01.
        float zoom = scale / fitScale;
        report(l -> l.onScaleChanged((zoom - 1) / (MAX_ZOOM - 1), step, zoom > 1.01f));
    }

    private void report(Call call) {
        // The listener is captured at call time, so calls already posted still run after release
        // clears it.
        FillerListener l = listener;
        if (l != null) {
            main.post(() -> call.to(l));
        }
    }
}
