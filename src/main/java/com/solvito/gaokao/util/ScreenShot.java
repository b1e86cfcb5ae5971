/*
 * Builds a picture for sharing in two steps. convertViewToBitmap renders a laid-out view onto a
 * white ARGB_8888 bitmap. mergeThumbnailBitmap then stacks a second bitmap, centred, under the
 * first on a new canvas. Nulls pass through, so the first call's result can go straight into the
 * second.
 */
package com.solvito.gaokao.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Pictures of a report for sharing: the report view drawn into a bitmap, with the download
 * QR code put under it.
 */
public class ScreenShot {

    /** The view drawn at its laid-out size; null if it has no size yet. */
    public static Bitmap convertViewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Before layout the size is 0, and createBitmap would throw IllegalArgumentException.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so the transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** A new bitmap with thumbnail under background; background itself if thumbnail is null. */
    public static Bitmap mergeThumbnailBitmap(Bitmap background, Bitmap thumbnail) {
        if (background == null) {
            return null;
        }
        if (thumbnail == null) {
            return background;
        }
        // Example: a 720x1000 report with a 300x300 code gives a 720x1300 bitmap, with the code at
        // x 210, y 1000. A wider thumbnail sets the width and leaves the background at the left.
        int width = Math.max(background.getWidth(), thumbnail.getWidth());
        int height = background.getHeight() + thumbnail.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(thumbnail, (width - thumbnail.getWidth()) / 2, background.getHeight(), null);
        return bitmap;
    }
}
