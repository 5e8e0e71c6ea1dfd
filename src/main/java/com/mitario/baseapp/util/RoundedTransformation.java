/*
 * Makes rounded-corner and resized copies of Android bitmaps. transform paints its input through a
 * clamped BitmapShader into a new bitmap of the same size, drawn as a rounded rectangle;
 * cropAndRound and fitTheWidth first draw a scaled copy and then hand it to transform. All three
 * methods share one static Paint, and transform and cropAndRound recycle the bitmap passed in when
 * it differs from the one they return.
 */
package com.mitario.baseapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundedTransformation {

    static final Paint paint = new Paint();

    public static Bitmap transform(final Bitmap src, final int radius, final int margin) {
        final Paint paint = RoundedTransformation.paint;
        paint.setAntiAlias(true);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // margin insets the rectangle on every side, so that border and the cut-off corners stay
        // transparent in the ARGB_8888 output.
        RectF rect = new RectF(margin, margin, src.getWidth() - margin, src.getHeight() - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (src != output) src.recycle();
        return output;
    }

    /**
     * Takes the centred square whose side is the shorter of the source's width and height,
     * stretches it to width by height, and then rounds the result.
     */
    public static Bitmap cropAndRound(final Bitmap src, int width, int height, final int radius, final int margin) {
        final Paint paint = RoundedTransformation.paint;
        paint.setAntiAlias(true);
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        long srcWidth_2 = src.getWidth() / 2;
        long srcHeight_2 = src.getHeight() / 2;
        Rect rectSrc = null;
        if (src.getWidth() > src.getHeight()) {
            // Landscape case: for a 400x300 source the halves are 200 and 150, so the square is
            // (50, 0, 350, 300).
            rectSrc = new Rect((int) (srcWidth_2 - src.getHeight() / 2), (int) (srcHeight_2 - src.getHeight() / 2), (int) (srcWidth_2 + src.getHeight() / 2), (int) (srcHeight_2 + src.getHeight() / 2));
        } else {
            rectSrc = new Rect((int) (srcWidth_2 - src.getWidth() / 2), (int) (srcHeight_2 - src.getWidth() / 2), (int) (srcWidth_2 + src.getWidth() / 2), (int) (srcHeight_2 + src.getWidth() / 2));
        }

        RectF rectDest = new RectF(0, 0, dest.getWidth(), dest.getHeight());
        canvas.drawBitmap(src, rectSrc, rectDest, null);
        if (src != dest) src.recycle();
        // transform recycles dest and returns a new bitmap, so neither src nor dest is usable
        // after this call.
        return transform(dest, radius, margin);
    }

    public static Bitmap fitTheWidth(int deviceWidth, Bitmap source) {
        final Paint paint = RoundedTransformation.paint;
        paint.setAntiAlias(true);
        int heightSrc = source.getHeight();
        int widthSrc = source.getWidth();
        int reduceSize = 10;
        int newWidth = deviceWidth - reduceSize;
        // Height keeps the aspect ratio: deviceWidth 1090 and a 2160x1080 source give a width of
        // 1080 and a height of 1080*1080/2160 = 540.
        int newHeight = (newWidth * heightSrc) / widthSrc;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        long srcWidth_2 = source.getWidth() / 2;
        long srcHeight_2 = source.getHeight() / 2;
        Rect rectSrc = new Rect((int) (srcWidth_2 - source.getWidth() / 2), (int) (srcHeight_2 - source.getHeight() / 2), (int) (srcWidth_2 + source.getWidth() / 2), (int) (srcHeight_2 + source.getHeight() / 2));


        Canvas canvas = new Canvas(dest);
        RectF rectDest = new RectF(0, 0, dest.getWidth(), dest.getHeight());
        canvas.drawBitmap(source, rectSrc, rectDest, null);
        // A radius and margin of zero make transform a plain copy that recycles dest; source is
        // not recycled here.
        return transform(dest, 0, 0);
    }


}
