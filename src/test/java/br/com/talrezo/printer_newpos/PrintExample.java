/*
 * Runs the printer end to end under Robolectric, the way a payment app would. It builds
 * PrinterNewpos on the test application context and calls each IPrinter method with a listener
 * that prints the outcome to stdout. It then advances the main looper so that the delayed
 * form-feed result arrives. Last, it uses the printer as its own listener with logging routed to
 * stdout, and dumps PrinterNewpos.log.
 */
package br.com.talrezo.printer_newpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The payment app's part: creates the printer and calls each IPrinter method once. The pages land
 * in target/printed (system property printer.out); the log file is printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    /**
     * Tags each outcome with the method name, so the output shows which call succeeded or failed
     * and with what error.
     */
    private static IPrinterListener report(String method) {
        return new IPrinterListener() {
            @Override
            public void onSuccess() {
                System.out.println(method + ": success");
            }

            @Override
            public void onError(PrinterError error) {
                System.out.println(method + ": error " + error);
            }
        };
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrinterNewpos printer = new PrinterNewpos(context);

        printer.printLine("TALREZO - COMPROVANTE", report("printLine"));

        // A 120x60 white logo with a circle of radius 25 centred at (60, 30), filled black because
        // a default Paint draws black.
        Bitmap logo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logo);
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(60, 30, 25, new Paint());
        printer.printImage(logo, report("printImage"));

        printer.printHtml("<b>RECIBO DE VENDA</b><br>Cafe 1 x 4,50<br>Pao de queijo 2 x 3,00<br><b>Total: 10,50</b>",
                report("printHtml"));
        printer.printSymbolCode("https://talrezo.com.br/recibo/42", PrinterSymbolCode.QRCODE, report("printSymbolCode"));
        printer.printStatus(report("printStatus"));
        printer.printFormFeed(report("printFormFeed"));
        // printFormFeed reports its result on the main looper only after a delay. Idling the
        // looper for 100 ms lets that callback run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The printer as its own listener logs the outcome.
        ShadowLog.stream = System.out;
        printer.printStatus(printer);
        // The stream is reset so that log output from later tests in the same JVM does not reach
        // stdout.
        ShadowLog.stream = null;

        // This is the file that Util.extractLogToFile names module + ".log" in the files
        // directory.
        System.out.print(new String(Files.readAllBytes(new File(context.getFilesDir(), "PrinterNewpos.log").toPath())));
    }
}
