// Stand-in for the printer of the ESC/POS thermal printer library (a Bluetooth printer is a
// device, absent here): it sends the formatted receipt text, one line per markup line, to the
// connection, which keeps it.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.nio.charset.StandardCharsets;

public class EscPosPrinter {

    private final DeviceConnection connection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;

    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.connection = connection.connect();
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    /** The printable width in pixels. */
    public int getPrinterWidthPx() {
        return Math.round(printerWidthMM * printerDpi / 25.4f);
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    public EscPosPrinter printFormattedText(String text) {
        String formatted = text.endsWith("\n") ? text : text + "\n";
        connection.write(formatted.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public EscPosPrinter disconnectPrinter() {
        connection.disconnect();
        return this;
    }
}
