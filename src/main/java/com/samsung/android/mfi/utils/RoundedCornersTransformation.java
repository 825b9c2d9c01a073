/*
 * Draws the source through a clamped bitmap shader into a new bitmap of the same size, filling
 * only a rounded rectangle inset by the margin, so pixels outside it stay transparent. The key
 * carries both numbers, so Picasso caches each radius and margin pair apart.
 */
package com.samsung.android.mfi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of a banner bitmap by radius pixels, drawn
 * margin pixels in from each edge.
 */
public class RoundedCornersTransformation implements Transformation {
    private final int mRadius;
    private final int mMargin;

    public RoundedCornersTransformation(int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With margin 0 the rectangle covers the whole bitmap; with margin 4 on a 100×50 source it
        // spans 4..96 by 4..46.
        new Canvas(bitmap).drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin),
                mRadius, mRadius, paint);
        // A different bitmap is returned, so the input is recycled here, as Picasso expects of
        // such a transformation.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "rounded(radius=" + mRadius + ", margin=" + mMargin + ")";
    }
}
