/*
 * Draws a horizontal progress bar that fills from the left edge over a background colour,
 * optionally clipped to a rectangle with chosen rounded corners. Layout attributes set the
 * colours, corner radius and flags, text size, starting progress and a completion icon.
 * onSizeChanged rebuilds the clip path for the current size. onDraw clips, paints the background,
 * then calls drawProgress, which adds a centred percentage label or, at 100, the icon. setProgress
 * caps the value at 100 and requests a redraw.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivador.color.paint.number.art.happy.coloring.puzzle.R;

/**
 * 帶上遮罩的圓角矩形進度條元件
 */

public class RoundProgressView extends View {

    public static final String TAG = RoundProgressView.class
            .getSimpleName();

    /**
     * 四個角對應的標記位
     */
    public static final int[] CORNER_FLAGS={1, 2, 4, 8};

    public int backgroundColor=Color.GRAY;

    /**
     * 當前進度
     */
    public  int progress;
    /**
     * 進度條顔色
     */
    public int progressColor=Color.GREEN;
    /**
     * 填充畫筆
     */
    public Paint fillPaint;
    /**
     * 描邊畫筆
     */
    public Paint strokePaint;
    public Paint textPaint;

    public int cornerRadius;
    public int textSize;
    /**
     * 進度icon id
     */
    public int checkIconRes;
    /**自定義裁切path*/
    public Path clipPath;
    /**
     * A bit set of CORNER_FLAGS values combined with OR, e.g. 3 rounds the two top corners; 0
     * turns clipping off.
     */
    public int cornerFlags;

    public RectF progressRect;

    public RoundProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public RoundProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray= context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        cornerRadius=typedArray.getDimensionPixelSize(R.styleable.RoundProgressView_rpv_cornerRadius,0);
        // The fallback 13 is taken as raw pixels, since getDimensionPixelSize returns pixels and
        // the default is not converted.
        textSize=typedArray.getDimensionPixelSize(R.styleable.RoundProgressView_rpv_textSize,13);
        cornerFlags=typedArray.getInt(R.styleable.RoundProgressView_rpv_cornerFlags,0);
        backgroundColor=typedArray.getColor(R.styleable.RoundProgressView_rpv_backgroundColor, Color.GRAY);
        progressColor=typedArray.getColor(R.styleable.RoundProgressView_rpv_progressColor, Color.GREEN);
        progress=typedArray.getInt(R.styleable.RoundProgressView_rpv_progress, 0);
        checkIconRes=typedArray.getResourceId(R.styleable.RoundProgressView_rpv_checkIcon, 0);
        typedArray.recycle();

        // Must run after textSize is read, because textPaint takes the size when it is created.
        initPaints();
    }

    public final void drawProgress(Canvas canvas){
        if (progress==0){
            return;
        }
        int progressPercent=progress;
        // Any non-zero value below 5, including a negative one, is drawn as 5 percent so a sliver
        // stays visible; a negative value gets no label, because the text branch requires progress
        // above 0.
        if (progressPercent<5){
            progressPercent=5;
        }
        // Multiplying before dividing keeps integer precision, e.g. width 200 at 37 gives 7400/100
        // = 74 pixels.
        int progressWidth=getWidth()*progressPercent/100;
        progressRect=new RectF(0,0,progressWidth,
                getHeight());
        fillPaint.setColor(progressColor);
        canvas.drawRect(progressRect, fillPaint);
        // The icon shows only at exactly 100 and only when a resource id was set; otherwise 100
        // falls through to the text label.
        if (progress==100 && checkIconRes>0){
            //圖片進度
            Bitmap imgBitmap= BitmapFactory.decodeResource(getResources(), checkIconRes);
            Rect src=new Rect(0,0,imgBitmap.getWidth(),imgBitmap.getHeight());
            // The icon is a centred square of 75 percent of the shorter side, e.g. a 200x40 view
            // gives a 30-pixel icon at left 85, top 5.
            int width=(int)(Math.min(getHeight(), getWidth())*0.75f);
            int left=getWidth()/2-width/2;
            int top=getHeight()/2-width/2;
            RectF dst=new RectF(left, top, left+width, top+width);
            canvas.drawBitmap(imgBitmap, src, dst, new Paint());
        }else if (progress>0){
            String text=String.format("%d%%", progress);
            // ascent is negative and descent positive, so subtracting half their sum from the
            // vertical centre puts the middle of the glyphs on the centre line; the CENTER
            // alignment of textPaint handles the horizontal axis.
            int baseY = (int) (canvas.getHeight()/ 2 - (textPaint.descent() + textPaint.ascent()) / 2);
            //繪製進度文本
            canvas.drawText(text, canvas.getWidth()/2, baseY, textPaint);
        }
    }

    public final void initPaints(){
        fillPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        strokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(6);
    }

    public final void updatePath(){
        if (clipPath==null) {
            clipPath = new Path();
        }
        // rewind clears the earlier outline so a resize does not add a second one; an empty path
        // tells onDraw to skip clipping.
        clipPath.rewind();
        if (cornerRadius<1 || cornerFlags==0){
            return;
        }
        float[] radiusArray=new float[8];
        for (int i = 0; i < 4; i++) {
            if (hasCorner(CORNER_FLAGS[i])){
                radiusArray[i*2]=cornerRadius;
                radiusArray[i*2+1]=cornerRadius;
            }
        }
        RectF rectF=new RectF(0,0, getWidth(), getHeight());
        clipPath.addRoundRect(rectF,radiusArray, Path.Direction.CW);
    }

    public final boolean hasCorner(int corner){
        // A bitwise test, e.g. cornerFlags 5 (1|4) reports corners 1 and 4 and not 2 or 8.
        return (cornerFlags & corner)==corner;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // clipPath is first created in updatePath, which onSizeChanged calls, so drawing depends
        // on the view having been sized.
        if (!clipPath.isEmpty()) {
            //按圓角裁切畫布
            canvas.clipPath(clipPath);
        }
        canvas.drawColor(backgroundColor);
        super.onDraw(canvas);
        //重新裁切
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
        drawProgress(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    public void setProgress(int progress){
        // A repeated value returns without a redraw; values above 100 are stored as 100.
        if (this.progress==progress){
            return;
        }
        this.progress=progress>100?100:progress;
        invalidate();
    }
}
