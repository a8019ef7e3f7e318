/*
 * Selects which kind of symbol printSymbolCode draws from its content.
 */
package br.com.talrezo.printer.enums;

public enum PrinterSymbolCode {
    /** QR code. */
    QRCODE,
    /** Code 128 bar code. */
    BARCODE
}
