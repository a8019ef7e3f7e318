/*
 * Declares the printer operations a payment app calls: a text line, a bitmap, an HTML receipt, a
 * QR or bar code, a status check and a paper feed. Every method takes a non-null listener, and the
 * outcome of the call is reported through it.
 */
package br.com.talrezo.printer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

/**
 * A POS terminal's printer as payment apps call it. Each call reports its outcome to the listener.
 */
public interface IPrinter {
    void printLine(String line, @NonNull IPrinterListener listener);

    void printImage(Bitmap bitmap, @NonNull IPrinterListener listener);

    void printFormFeed(@NonNull IPrinterListener listener);

    void printHtml(String receipt, @NonNull IPrinterListener listener);

    void printStatus(@NonNull IPrinterListener listener);

    void printSymbolCode(String content, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener);
}
