/*
 * Draws a PatternSwatch's bitmap tiled over the whole view, then a stroked border over the tiles
 * while the view is selected. setHintPattern puts a repeating shader built from the swatch's
 * bitmap into tilePaint and asks for a redraw. onDraw paints the tiles only once a swatch has been
 * set.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

/** Shows one hint pattern: its tile repeated over the view, with a border while selected. */
public class HintPatternView extends View {
    /**
     * Set it only through setHintPattern, so that tilePaint's shader matches it; assigning the
     * field directly leaves the old tiles drawn.
     */
    public PatternSwatch hintPattern;
    private final Paint tilePaint = new Paint();
    private final Paint borderPaint = new Paint();

    public HintPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.hint_pattern_border));
        borderPaint.setColor(ContextCompat.getColor(context, R.color.hint_pattern_selected));
    }

    public PatternSwatch getHintPattern() {
        return hintPattern;
    }

    public void setHintPattern(PatternSwatch swatch) {
        hintPattern = swatch;
        // REPEAT on both axes tiles the bitmap at its own pixel size outwards from the view's
        // top-left corner, with no scaling.
        tilePaint.setShader(new BitmapShader(swatch.getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hintPattern != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), tilePaint);
        }
        // setSelected redraws the view, so the border follows the selection.
        if (isSelected()) {
            // A stroke is centred on its path, so the rectangle is pulled in by half the width;
            // without this the outer half of the border falls outside the view and is clipped. For
            // example, a 4 px border is inset by 2 px.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
