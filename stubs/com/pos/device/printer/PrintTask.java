/*
 * Stand-in for the terminal's printer SDK, which comes with the device and no registry serves:
 * a print job that holds the canvas to print.
 */
package com.pos.device.printer;

public class PrintTask {
    private PrintCanvas printCanvas;

    public void setPrintCanvas(PrintCanvas printCanvas) {
        this.printCanvas = printCanvas;
    }

    PrintCanvas getPrintCanvas() {
        return printCanvas;
    }
}
