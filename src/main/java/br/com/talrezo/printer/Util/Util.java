/*
 * Wraps an Android Context for two printing helpers. One appends timestamped lines to a per-module
 * log file in the app's files directory. The other renders HTML as text on a white bitmap that can
 * be printed as an image.
 */
package br.com.talrezo.printer.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    private final static String TAG = "Util";

    private final Context context;

    public Util(Context context) {
        this.context = context;
    }

    /**
     * Appends a time-stamped line to the module's log file (module + ".log") in the app's files
     * directory. A failure to write is logged, not thrown.
     */
    public void extractLogToFile(String module, String message) {
        File file = new File(context.getFilesDir(), module + ".log");
        // Locale.US keeps the digits ASCII whatever the device locale is. A new formatter on each
        // call avoids sharing a SimpleDateFormat, which is not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());

        // Append mode keeps the earlier entries. Try-with-resources closes the writer even when
        // the write fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Erro ao gravar o log " + file, e);
        }
    }

    /**
     * Renders the HTML as black text of the font size on white, laid out at the width. A height of
     * 0 makes the bitmap as tall as the text.
     */
    public Bitmap generateBitmapHtml(String html, int width, int height, int fontSize) {
        Spanned text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);

        // The layout wraps the text at the given width, so its height is the sum of the wrapped
        // lines. A non-zero height instead crops the text or leaves white space below it.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).build();
        Bitmap bitmap = Bitmap.createBitmap(width, height == 0 ? layout.getHeight() : height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so it is filled white first to look like paper
        // behind the black text.
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);

        return bitmap;
    }
}
