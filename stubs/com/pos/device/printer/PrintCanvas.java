/*
 * Stand-in for the terminal's printer SDK, which comes with the device and no registry serves:
 * white paper 384 dots wide that grows with each line of text or bitmap drawn below the last.
 */
package com.pos.device.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PrintCanvas {
    private static final int PAPER_WIDTH = 384;

    private Bitmap paper;

    public void drawText(String text, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        grow(metrics.descent - metrics.ascent).drawText(text, 0, -metrics.ascent, paint);
    }

    public void drawBitmap(Bitmap bitmap, Paint paint) {
        grow(bitmap.getHeight()).drawBitmap(bitmap, 0, 0, paint);
    }

    Bitmap getBitmap() {
        return paper;
    }

    /** Adds height to the paper and returns a canvas whose origin is the top of the new part. */
    private Canvas grow(int height) {
        int top = paper == null ? 0 : paper.getHeight();
        Bitmap grown = Bitmap.createBitmap(PAPER_WIDTH, top + height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grown);
        canvas.drawColor(Color.WHITE);
        if (paper != null) {
            canvas.drawBitmap(paper, 0, 0, null);
        }
        paper = grown;
        canvas.translate(0, top);
        return canvas;
    }
}
