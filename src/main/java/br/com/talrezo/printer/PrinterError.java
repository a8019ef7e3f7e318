/*
 * The failure reasons a printer call reports through IPrinterListener.onError.
 */
package br.com.talrezo.printer;

public enum PrinterError {
    ERROR,
    OVERHEAT,
    NO_PAPER,
    UNREADY
}
