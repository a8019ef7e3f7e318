/*
 * Stand-in for the terminal's printer SDK, which comes with the device and no registry serves.
 * The status is read from the system property printer.status (0 ready, -1 busy, -2 overheat,
 * -3 no paper); each printed page is written as a PNG into the folder named by printer.out.
 */
package com.pos.device.printer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Printer {
    private static final String TAG = "Printer";
    private static final Printer INSTANCE = new Printer();

    private int pages;

    /** Hears the result of a print: 0 once the page is written. */
    public interface PrintCallback {
        void onResult(int result, PrintTask task);
    }

    public static Printer getInstance() {
        return INSTANCE;
    }

    public int getStatus() {
        return Integer.getInteger("printer.status", 0);
    }

    public void startPrint(PrintTask task, PrintCallback callback) {
        File folder = new File(System.getProperty("printer.out", "target/printed"));
        File page = new File(folder, String.format("page-%03d.png", ++pages));
        int result = 0;

        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            task.getPrintCanvas().getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.d(TAG, "printed " + page);
        } catch (IOException e) {
            Log.e(TAG, "could not write " + page, e);
            result = -4;
        }
        callback.onResult(result, task);
    }

    public void feedPaperStart(int mode, int speed, int time) {
        Log.d(TAG, "feed paper start: " + mode + ", " + speed + ", " + time + " ms");
    }

    public void feedPaperStop() {
        Log.d(TAG, "feed paper stop");
    }
}
