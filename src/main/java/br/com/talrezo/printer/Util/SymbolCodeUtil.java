/*
 * Turns text into a printable QR code or Code 128 bitmap with ZXing, sized to the receipt width,
 * so that the printer can print it like any other image.
 */
package br.com.talrezo.printer.Util;

import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class SymbolCodeUtil {
    /**
     * The width in pixels of every symbol. The QR code is also this tall, so it comes out square.
     */
    private static final int RECEIPT_WIDTH = 380;
    private static final int BARCODE_HEIGHT = 100;

    /**
     * Encodes the content as a square QR code or a wide Code 128 bar code, black on white, as wide
     * as the receipt. An encoding error is thrown to the caller.
     */
    public Bitmap createSymbolCode(String content, PrinterSymbolCode symbolCode) throws WriterException {
        // Any value other than QRCODE, null included, falls through to Code 128.
        boolean qrCode = symbolCode == PrinterSymbolCode.QRCODE;
        BitMatrix matrix = new MultiFormatWriter().encode(content,
                qrCode ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128,
                RECEIPT_WIDTH, qrCode ? RECEIPT_WIDTH : BARCODE_HEIGHT);

        // The sizes are read from the matrix rather than the constants because the writer can
        // return a larger matrix than requested when the content needs more modules.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The pixels are stored row by row at index y * width + x. For example, at width 380 the
        // module at (2, 1) lands at index 382.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
