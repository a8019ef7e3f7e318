/*
 * Robolectric tests of PrinterNewpos against the printer SDK classes. Each test controls the
 * simulated terminal through the printer.status property and collects the printed pages as PNGs in
 * a temporary folder named by printer.out. The Results list records what each call reported. The
 * tests compare it with the expected outcomes, count pages, inspect pixels and match entries in
 * PrinterNewpos.log. setUp sets both properties before the printer is built, and tearDown clears
 * them so one test's status cannot leak into the next.
 */
package br.com.talrezo.printer_newpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterNewposTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the page count
     * starts at zero every time.
     */
    @Rule
    public TemporaryFolder out = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Results results = new Results();
    private PrinterNewpos printer;

    /** Records what a print call reports: "success" or the PrinterError. */
    private static class Results extends ArrayList<Object> implements IPrinterListener {
        @Override
        public void onSuccess() {
            add("success");
        }

        @Override
        public void onError(PrinterError error) {
            add(error);
        }
    }

    @Before
    public void setUp() {
        // The Printer SDK class reads both properties again on every call, so a test can change
        // the status partway through.
        System.setProperty("printer.status", "0");
        System.setProperty("printer.out", out.getRoot().getPath());
        printer = new PrinterNewpos(context);
    }

    @After
    public void tearDown() {
        System.clearProperty("printer.status");
        System.clearProperty("printer.out");
    }

    /**
     * Files are listed in whatever order the file system gives. The tests either have a single
     * page or only count them, so they do not depend on that order.
     */
    private File[] pages() {
        return out.getRoot().listFiles();
    }

    private static Bitmap decode(File page) throws Exception {
        byte[] png = Files.readAllBytes(page.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private String log() throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), "PrinterNewpos.log").toPath()));
    }

    /**
     * Only the red channel is checked. Black drawing is below 128 and the white background is 255,
     * so any printed mark counts. An empty bitmap gives false.
     */
    private static boolean hasDarkPixel(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) return true;
            }
        }
        return false;
    }

    @Test
    public void printLinePrintsOnePageAndLogsEachStep() throws Exception {
        printer.printLine("TOTAL R$ 10,00", results);

        assertEquals(List.of("success"), results);
        assertEquals(1, pages().length);
        assertTrue(hasDarkPixel(decode(pages()[0])));
        // (?s) lets .* cross newlines. The log must therefore contain these four entries in this
        // order and end with the return-code line, though other lines may sit between them.
        assertTrue(log().matches("(?s).*----INIT PRINTER----\n.*PrintStatus: OK\n.*PrintLine: OK\n.*Retorno = 0\n"));
    }

    @Test
    public void printImagePrintsACopyOfTheCallersBitmap() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);

        printer.printImage(bitmap, results);

        assertEquals(List.of("success"), results);
        // The caller's bitmap must still be usable after printing, and its black fill must appear
        // on the page at (10, 10), inside the 20x20 image drawn at the top left.
        assertFalse(bitmap.isRecycled());
        assertEquals(Color.BLACK, decode(pages()[0]).getPixel(10, 10));
    }

    @Test
    public void printHtmlPrintsTheReceipt() {
        printer.printHtml("<b>RECIBO</b><br>Total: 10,00", results);

        assertEquals(List.of("success"), results);
        assertEquals(1, pages().length);
    }

    @Test
    public void htmlReceiptIsRenderedAtTheWidthAsTallAsItsLines() {
        Util util = new Util(context);
        // A height of 0 asks for the layout height, so three lines must give a taller bitmap than
        // one line. The width stays at the 380 that was passed.
        Bitmap oneLine = util.generateBitmapHtml("Total", 380, 0, 16);
        Bitmap receipt = util.generateBitmapHtml("<b>RECIBO</b><br>Cafe<br>Total: 10,00", 380, 0, 16);

        assertEquals(380, receipt.getWidth());
        assertTrue(receipt.getHeight() > oneLine.getHeight());
        assertTrue(hasDarkPixel(receipt));
    }

    @Test
    public void printSymbolCodePrintsAQrCodeAndABarCode() {
        printer.printSymbolCode("https://talrezo.com.br/42", PrinterSymbolCode.QRCODE, results);
        printer.printSymbolCode("0123456789", PrinterSymbolCode.BARCODE, results);

        assertEquals(List.of("success", "success"), results);
        assertEquals(2, pages().length);
    }

    @Test
    public void printSymbolCodeReportsAnEncodingError() throws Exception {
        // Empty content cannot be encoded, so the call must report ERROR, write no page and log
        // the failure.
        printer.printSymbolCode("", PrinterSymbolCode.QRCODE, results);

        assertEquals(List.of(PrinterError.ERROR), results);
        assertEquals(0, pages().length);
        assertTrue(log().contains("PrintSymbolCode: ERROR"));
    }

    @Test
    public void printFormFeedSucceedsOnTheMainLooperAfterTheFeed() {
        printer.printFormFeed(results);
        // Nothing is reported during the call itself. The success arrives only when the main
        // looper runs the posted callback.
        assertEquals(List.of(), results);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(List.of("success"), results);
    }

    @Test
    public void printStatusSucceedsWhenReady() {
        printer.printStatus(results);

        assertEquals(List.of("success"), results);
    }

    @Test
    public void printStatusWaitsForABusyPrinter() throws Exception {
        // In this setup -1 means busy, and a second thread sets the status to ready after 500 ms.
        // A single success then shows that printStatus waited for readiness instead of failing at
        // once.
        System.setProperty("printer.status", "-1");
        Thread ready = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            System.setProperty("printer.status", "0");
        });
        ready.start();

        printer.printStatus(results);
        // join lets the helper thread finish before the assertions, so it does not outlive the
        // test.
        ready.join();

        assertEquals(List.of("success"), results);
    }

    @Test
    public void nonReadyPrinterIsReportedAndNothingPrints() {
        // Paper is loaded as soon as the error is heard: the call still ends there.
        Results paperLoaded = new Results() {
            @Override
            public void onError(PrinterError error) {
                super.onError(error);
                System.setProperty("printer.status", "0");
            }
        };
        // -3 means no paper. A single NO_PAPER entry shows that no success follows, even though
        // the listener sets the status back to ready.
        System.setProperty("printer.status", "-3");
        printer.printLine("TOTAL R$ 10,00", paperLoaded);
        assertEquals(List.of(PrinterError.NO_PAPER), paperLoaded);
        assertEquals(0, pages().length);

        // The shared list is cleared so the second check sees only the outcome of the status call.
        results.clear();
        // -2 means overheat and must be reported as OVERHEAT.
        System.setProperty("printer.status", "-2");
        printer.printStatus(results);
        assertEquals(List.of(PrinterError.OVERHEAT), results);
    }

    @Test
    public void printerAsItsOwnListenerLogsEachOutcome() {
        // The printer is passed as its own listener, so it logs the outcome under the tag
        // PrinterNewPOS. These two calls exercise both the success branch and the error branch.
        printer.printLine("TOTAL R$ 10,00", printer);
        System.setProperty("printer.status", "-3");
        printer.printStatus(printer);

        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every Log call made during the test, so the messages can be read back by
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PrinterNewPOS")) messages.add(item.msg);
        assertTrue(messages.contains("Impressao realizada com sucesso."));
        assertTrue(messages.contains("Erro na impressao: NO_PAPER"));
    }
}
