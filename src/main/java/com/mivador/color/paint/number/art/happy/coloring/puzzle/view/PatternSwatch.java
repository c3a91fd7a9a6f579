/*
 * Builds and caches small two-colour tile bitmaps for background patterns, and keeps a registry of
 * preset swatches keyed by name that a static block fills when the class loads. Each swatch stores
 * a shape and two colours. getBitmap picks one of the three static create methods by shape, always
 * with radius 15, and keeps the result in cachedBitmap so later calls reuse it. findByName looks
 * swatches up by key. getAvailable walks the registry in insertion order and keeps only swatches
 * whose tile could be built, so its first call renders every tile.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A background pattern generator, combines based on two colors.
 */
public class PatternSwatch {

    /**
     * The shape used to paint 'primaryColor' & 'secondaryColor'.
     */
    public PatternShape shape;

    /**
     * 色板名
     */
    public String name;

    /**
     * 主顏色
     */
    public int primaryColor;

    /**
     * 次顏色
     */
    public int secondaryColor;

    /**
     * 快取的色板bitmap
     */
    public Bitmap cachedBitmap;
    public PatternSwatch(String name,PatternShape shape,
                         int primaryColor, int secondaryColor) {
        this.name=name;
        this.shape = shape;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
    }

    public enum PatternShape{
        SQUARE,CIRCLE,SOLID;

        /**
         * Returns a new array on every call, in declaration order, so a caller can change it
         * without affecting other callers.
         */
        public static PatternShape[] getShapes(){
            return new PatternShape[]{SQUARE,CIRCLE,SOLID};
        }
    }

    /**
     * Keeps entries in insertion order, so getAvailable lists presets in the order the static
     * block registers them. Registering a second swatch under an existing name replaces the value
     * but keeps the original position.
     */
    public static class SwatchRegistry extends LinkedHashMap<String,PatternSwatch>{

        public void register(PatternSwatch s){
            put(s.getName(),s);
        }
    }

    /**
     * This must be declared above the static block, because static initialisers run in source
     * order; placed below it, register would be called on a null map.
     */
    public static SwatchRegistry registry=new SwatchRegistry();

    static {
        registry.register(new PatternSwatch("square_classic",PatternShape.SQUARE, Color.parseColor("#dddddd"),Color.parseColor("#aaaaaa")));

        // Both colours are equal, so this square tile comes out as one flat colour.
        registry.register(new PatternSwatch("pure_gray", PatternShape.SQUARE, Color.parseColor("#dddddd"),Color.parseColor("#dddddd")));

        registry.register(new PatternSwatch("square_blue",PatternShape.SQUARE, Color.parseColor("#D9EAF3"),Color.parseColor("#BFD7F3")));
        registry.register(new PatternSwatch("square_blue_darker",PatternShape.SQUARE, Color.parseColor("#9EBDE2"),Color.parseColor("#4881C3")));

        registry.register(new PatternSwatch("square_yellow", PatternShape.SQUARE, Color.parseColor("#F5ECDE"),Color.parseColor("#F3DAA1")));
        registry.register(new PatternSwatch("square_yellow_darker", PatternShape.SQUARE, Color.parseColor("#F2B97A"),Color.parseColor("#E29035")));

        registry.register(new PatternSwatch("square_green", PatternShape.SQUARE, Color.parseColor("#E3F2DE"),Color.parseColor("#B8EBB6")));
        registry.register(new PatternSwatch("square_green_darker", PatternShape.SQUARE, Color.parseColor("#A6D992"),Color.parseColor("#3E993C")));

        registry.register(new PatternSwatch("square_red", PatternShape.SQUARE, Color.parseColor("#F5E6E6"),Color.parseColor("#ECB6B6")));
        registry.register(new PatternSwatch("square_red_darker", PatternShape.SQUARE, Color.parseColor("#E28989"),Color.parseColor("#C34E4E")));

        registry.register(new PatternSwatch("square_purple", PatternShape.SQUARE, Color.parseColor("#F3E4F0"),Color.parseColor("#F0B3ED")));
        registry.register(new PatternSwatch("square_purple_darker", PatternShape.SQUARE, Color.parseColor("#E479CC"),Color.parseColor("#AF36A9")));

        registry.register(new PatternSwatch("square_light_gray",PatternShape.SQUARE, Color.parseColor("#efefef"),Color.LTGRAY));

    }


    /**
     * Returns null for a name that was never registered.
     */
    public static PatternSwatch findByName(String name){
        return registry.get(name);
    }

    /**
     * The tile is 4*radius pixels square, e.g. radius 15 gives 60x60. If allocation throws
     * OutOfMemoryError, the stack trace is printed and whatever bmp holds at that point is
     * returned instead of a drawn tile.
     */
    public static Bitmap createCircleBitmap(int mainColor, int secondColor, int radius) {
        //色板設計圖的寬度,長度
        int width = radius * 4;
        int height = radius * 4;
        Bitmap bmp = null;
        Canvas canvas;
        Paint paint;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmp);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bmp;
        }
        /**
         * 圖形設計
         */
        canvas.drawColor(mainColor);
        paint.setColor(secondColor);
        //在中心和四個角各畫一個圓
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        // Each corner circle is centred on the bitmap edge, so only a quarter of it lies inside.
        // When the tile repeats, four neighbouring quarters join into one full dot, which with the
        // centre dots forms a staggered grid.
        canvas.drawCircle(0, 0, radius, paint);
        canvas.drawCircle(width, 0, radius, paint);
        canvas.drawCircle(width, height, radius, paint);
        canvas.drawCircle(0, height, radius, paint);
        return bmp;
    }

    /**
     * Fills a 4*radius square with one colour and takes no second colour, so SOLID swatches show
     * only their primary colour.
     */
    public static Bitmap createSolidBitmap(int color, int radius) {
        //色板設計圖的寬度,長度
        int width = radius * 4;
        int height = radius * 4;
        Bitmap bmp = null;
        Canvas canvas;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bmp);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bmp;
        }
        /**
         * 圖形設計
         */
        canvas.drawColor(color);
        return bmp;
    }

    /**
     * Builds a 2x2 checkerboard and enlarges it, so the tile is 2*radius square, e.g. radius 15
     * gives 30x30 with four 15x15 cells. Returns null when OutOfMemoryError is caught.
     */
    public static Bitmap createSquareBitmap(int mainColor, int secondColor, int radius){
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        // Read row by row with a stride of 2: the top row is main then second, and the bottom row
        // is second then main, so equal colours sit on the diagonals.
        int[] pixels = {mainColor, secondColor, secondColor,mainColor};
        try {
            bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 2, 0, 0, 2, 2);
            // Filtering is off, so each source pixel becomes a hard-edged block instead of the two
            // colours blending at cell borders.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * radius, radius*bitmap.getWidth(), false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Calling getBitmap here renders and caches each tile on first use; a swatch whose tile could
     * not be created is left out of the result.
     */
    public static ArrayList<PatternSwatch> getAvailable(){
        ArrayList<PatternSwatch> res=new ArrayList<>();
        for(PatternSwatch swatch:registry.values()){
            if(swatch.getBitmap()!=null){
                res.add(swatch);
            }
        }
        return res;
    }


    public String getName() {
        return this.name;
    }

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    public int getSecondaryColor() {
        return this.secondaryColor;
    }

    /**
     * 根據設定的樣式主題色自動生成
     * @return 返回bitmap
     */
    public Bitmap getBitmap() {
        // Only a non-null result is cached, so a failed creation is tried again on the next call.
        if (this.cachedBitmap != null) {
            return this.cachedBitmap;
        }

        // The same radius 15 goes to every shape, giving 60x60 circle and solid tiles and a 30x30
        // square tile. A null shape matches no branch and leaves cachedBitmap null.
        if (this.shape == PatternShape.CIRCLE) {
            this.cachedBitmap = PatternSwatch.createCircleBitmap(this.primaryColor, this.secondaryColor, 15);
        } else if (this.shape == PatternShape.SQUARE) {
            this.cachedBitmap = PatternSwatch.createSquareBitmap(this.primaryColor, this.secondaryColor, 15);
        } else if (this.shape == PatternShape.SOLID) {
            this.cachedBitmap = PatternSwatch.createSolidBitmap(this.primaryColor, 15);
        }

        return this.cachedBitmap;
    }

}
