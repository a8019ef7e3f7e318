/*
 * Receives the outcome of one printer call: either success or a PrinterError reason.
 */
package br.com.talrezo.printer;

public interface IPrinterListener {
    void onSuccess();

    void onError(PrinterError error);
}
