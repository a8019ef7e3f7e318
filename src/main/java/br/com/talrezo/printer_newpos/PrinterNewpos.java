/*
 * Prints text lines, bitmaps, HTML receipts and symbol codes on the device printer from
 * com.pos.device.printer, feeds paper, and reports each outcome through an IPrinterListener. The
 * drawing methods share one sequence: start() fetches the Printer singleton and makes a fresh
 * PrintTask, checkPrinterStatus() waits out a busy device, the content is drawn onto a
 * PrintCanvas, and printData() binds that canvas to the task and starts an asynchronous print. The
 * printer and printTask fields are overwritten by every start(), so printData must run after the
 * start() of the same call. Device status codes are turned into PrinterError values by parseError,
 * and each step is also logged to a file through Util.
 */
package br.com.talrezo.printer_newpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.Util.SymbolCodeUtil;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import com.pos.device.printer.PrintCanvas;
import com.pos.device.printer.PrintTask;
import com.pos.device.printer.Printer;

import java.util.Arrays;

/**
 * Also implements IPrinterListener, but its own onSuccess and onError only write to logcat.
 */
public class PrinterNewpos implements IPrinter, IPrinterListener {
    private final static String TAG = "PrinterNewPOS";
    /**
     * Width handed to Util.generateBitmapHtml when an HTML receipt is rendered.
     */
    private static final int RECEIPT_WIDTH = 380;
    /**
     * Used both as the HTML render size and as the text size for font style 1.
     */
    private static final int FONT_SIZE = 16;
    private static final int PRINT_TIMEOUT = 15;
    private final String MODULE_NAME = "PrinterNewpos";

    /**
     * Null until the first start() call, which assigns printer and printTask on every print
     * request.
     */
    private Printer printer;
    private PrintTask printTask;
    private Context context;
    private Util util;

    public PrinterNewpos(Context context) {
        this.util = new Util(context);
        this.context = context;
        this.util.extractLogToFile(MODULE_NAME, "----INIT PRINTER----");
    }

    @Override
    public void printLine(String line, @NonNull IPrinterListener listener) {
        try {
            Log.d(TAG, "printLine");

            int ret = start();
            if (ret == 0) {
                // A nonzero code here means the device is out of paper, stayed busy past the
                // timeout or reported another status; parseError turns it into the listener's
                // error.
                ret = checkPrinterStatus();
                if (ret != 0) {
                    listener.onError(parseError(ret));
                    return;
                }

                PrintCanvas printCanvas = new PrintCanvas();
                Paint paint = new Paint();


                // Font style 1 with bold gives Typeface.DEFAULT_BOLD at text size FONT_SIZE, which
                // is 16.
                setFontStyle(paint, 1, true);

                printCanvas.drawText(line, paint);

                this.util.extractLogToFile(MODULE_NAME, "PrintLine: OK");

                // Success is not reported here; printData reports it later from the print
                // callback, or reports an error at once if the status changed.
                printData(printCanvas, listener);
            } else {
                listener.onError(PrinterError.ERROR);
                this.util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR - " + PrinterError.ERROR.name());

            }
        } catch (Exception ex) {
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR - " + Arrays.toString(ex.getStackTrace()));

        }
    }

    @Override
    public void printImage(Bitmap comprovanteEnviado, @NonNull IPrinterListener listener) {
        Log.d(TAG, "printImage");
        int ret = start();

        if (ret == 0) {
            ret = checkPrinterStatus();
            if (ret != 0) {
                listener.onError(parseError(ret));
                return;
            }

            // Draws a copy of the caller's bitmap, so the original is not handed to the canvas.
            // This method has no try block, so exceptions from these calls reach the caller
            // instead of the listener.
            Bitmap comprovante = comprovanteEnviado.copy(comprovanteEnviado.getConfig(), comprovanteEnviado.isMutable());
            PrintCanvas printCanvas = new PrintCanvas();
            Paint paint = new Paint();

            printCanvas.drawBitmap(comprovante, paint);

            this.util.extractLogToFile(MODULE_NAME, "PrintImage: OK");

            printData(printCanvas, listener);
        } else {
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR - " + PrinterError.ERROR.name());

        }
    }

    @Override
    public void printFormFeed(@NonNull IPrinterListener listener) {
        try {

            int ret = start();

            if (ret == 0) {
                ret = checkPrinterStatus();
                if (ret != 0) {
                    listener.onError(parseError(ret));
                    return;
                }

                this.util.extractLogToFile(MODULE_NAME, "PrintFormFeed: OK");

                // The feed is stopped 100 ms later on the main looper, and success is reported
                // only after feedPaperStop.
                printer.feedPaperStart(0, 0, 100);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    printer.feedPaperStop();
                    listener.onSuccess();
                }, 100);
            } else {
                listener.onError(PrinterError.ERROR);
                this.util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + PrinterError.ERROR.name());
            }
        } catch (Exception ex) {
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printHtml(String receipt, @NonNull IPrinterListener listener) {
        int ret = start();
        if (ret == 0) {
            ret = checkPrinterStatus();
            if (ret != 0) {
                listener.onError(parseError(ret));
                return;
            }

            Log.d(TAG, "printHtml");
            Bitmap comprovante = this.util.generateBitmapHtml(receipt, RECEIPT_WIDTH, 0, FONT_SIZE);
            PrintCanvas printCanvas = new PrintCanvas();
            Paint paint = new Paint();
            printCanvas.drawBitmap(comprovante, paint);

            comprovante.recycle();

            this.util.extractLogToFile(MODULE_NAME, "PrintHtml: OK");

            printData(printCanvas, listener);
        } else {
            listener.onError(PrinterError.ERROR);
            this.util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + PrinterError.ERROR.name());

        }
    }

    @Override
    public void printStatus(@NonNull IPrinterListener listener) {


        // start() runs only when no printer has been fetched yet; a failed start is reported.
        if (printer == null && start() != 0) {
            listener.onError(PrinterError.ERROR);
            return;
        }

        // A device that stays busy past the timeout yields -1, which parseError reports as
        // UNREADY.
        int ret = checkPrinterStatus();
        if (ret == 0) {
            listener.onSuccess();
        } else {
            listener.onError(parseError(ret));
        }
    }

    @Override
    public void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {
        int ret = start();
        if (ret == 0) {
            ret = checkPrinterStatus();
            if (ret != 0) {
                listener.onError(parseError(ret));
                return;
            }

            try {
                Log.d(TAG, "printSymbolCode");

                SymbolCodeUtil codeUtil = new SymbolCodeUtil();
                Bitmap bitmap = codeUtil.createSymbolCode(impCod, symbolCode);

                PrintCanvas printCanvas = new PrintCanvas();
                Paint paint = new Paint();
                printCanvas.drawBitmap(bitmap, paint);

                this.util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: OK - SymbolCode: " + symbolCode);

                bitmap.recycle();

                printData(printCanvas, listener);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(PrinterError.ERROR);
                this.util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(e.getStackTrace()));
            }
        } else {
            listener.onError(PrinterError.ERROR);
        }
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "Impressao realizada com sucesso.");

    }

    @Override
    public void onError(PrinterError error) {
        Log.d(TAG, "Erro na impressao: " + error.toString());
    }

    /**
     * Returns 0 when the Printer singleton is obtained, -1 when it is null and -2 when fetching it
     * throws. A new PrintTask is created even when the fetch fails, and callers turn any nonzero
     * result into PrinterError.ERROR.
     */
    private int start() {
        printTask = new PrintTask();

        try {
            printer = Printer.getInstance();

            if (printer != null) {
                return 0;
            } else {
                Log.d(TAG, "Impressora não inicializada");
                return -1;
            }
        } catch (Exception ex) {
            Log.d(TAG, "Erro ao iniciar Impressora");

            return -2;
        }
    }

    /**
     * Polls printer.getStatus() every 200 ms while it reports -1 (busy), and returns the first
     * other code at once: 0 for ready, -3 for no paper, or any other code as is. A printer busy
     * for longer than 15 s gets about 75 polls and then -1. An interrupted sleep is only printed,
     * and polling goes on. printer must already be set by a successful start().
     */
    private int checkPrinterStatus() {
        int ret = 0;
        long time = System.currentTimeMillis();
        while (true) {
            // PRINT_TIMEOUT is in seconds: a busy printer is polled for up to 15 s.
            if (System.currentTimeMillis() - time > PRINT_TIMEOUT * 1000L) {

                return -1;
            }
            ret = printer.getStatus();

            if (ret == 0) {
                Log.d(TAG, "print device work");

                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: OK");

                break;
            } else if (ret == -3) {
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - NO PAPER");
                Log.d(TAG, "print device lack of paper...");
                break;
            } else if (ret == -1) {
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - BUSY");

                Log.d(TAG, "print device busy");

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else {
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR = " + ret);
                break;
            }
        }

        return ret;
    }

    /**
     * Maps a status code to a PrinterError and logs it. For example, -2 gives OVERHEAT, -3 gives
     * NO_PAPER, and both -1 (busy or timed out) and -9 give UNREADY.
     */
    private PrinterError parseError(int ret) {
        PrinterError printerError;
        switch (ret) {
            case -2:
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - OVERHEAT");
                printerError = PrinterError.OVERHEAT;
                break;
            case -3:
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - NO_PAPER");
                printerError = PrinterError.NO_PAPER;
                break;
            case -1:
            case -9:
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - UNREADY");

                printerError = PrinterError.UNREADY;
                break;
            // Callers only pass nonzero codes, so 0 falls through to the generic ERROR like any
            // unknown code.
            case 0:
            default:
                this.util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR = " + ret);

                printerError = PrinterError.ERROR;
                break;
        }

        return printerError;
    }

    /**
     * Binds the canvas to the task created by the latest start() call. A nonzero status is
     * reported to the listener and returned; otherwise the listener is called from the print
     * callback.
     */
    private int printData(PrintCanvas pCanvas, IPrinterListener listener) {
        printTask.setPrintCanvas(pCanvas);
        // Reads the status once more just before printing, without the busy wait of
        // checkPrinterStatus, so a device that became busy is reported as UNREADY right away.
        int ret = printer.getStatus();

        if (ret != 0) {
            listener.onError(parseError(ret));
            return ret;
        }

        // The callback maps its result separately from parseError: 0 is success, -3 is NO_PAPER,
        // -1 is UNREADY, and every other code, including -2, becomes ERROR.
        printer.startPrint(printTask, (result, task) -> {
            this.util.extractLogToFile(MODULE_NAME, String.format("Retorno = %d", result));
            if (result == 0) {
                listener.onSuccess();
            } else if (result == -3) {
                listener.onError(PrinterError.NO_PAPER);
            } else if (result == -1) {
                listener.onError(PrinterError.UNREADY);
            } else {
                listener.onError(PrinterError.ERROR);
            }
        });

        // Always 0 on this path; callers ignore the return value and rely on the listener.
        return ret;
    }

    /**
     * Style 1 sets size 16, style 2 sets 22 and style 3 sets 30. Any other value keeps the Paint's
     * current text size and changes only the typeface.
     */
    private void setFontStyle(Paint pPaint, int pFont, boolean pBold) {
        if (pBold)
            pPaint.setTypeface(Typeface.DEFAULT_BOLD);
        else
            pPaint.setTypeface(Typeface.DEFAULT);

        switch (pFont) {
            case 1:
                pPaint.setTextSize(FONT_SIZE);
                break;
            case 2:
                pPaint.setTextSize(22);
                break;
            case 3:
                pPaint.setTextSize(30);
                break;
            default:

                break;
        }
    }
}
