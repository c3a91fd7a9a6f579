package app.styles;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

/**
 * The attributes that RoundProgressView reads, in the order of the indexes it reads them by.
 */
public class StyleableIds {
    public static final int[] RoundProgressView = {
            R.attr.rpv_backgroundColor,
            R.attr.rpv_checkIcon,
            R.attr.rpv_cornerRadius,
            R.attr.rpv_progressColor,
            R.attr.rpv_progress,
            R.attr.rpv_textSize,
            R.attr.rpv_cornerFlags,
    };
}
