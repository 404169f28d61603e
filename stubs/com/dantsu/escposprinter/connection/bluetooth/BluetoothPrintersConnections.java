// Stand-in for the paired-printer lookup of the ESC/POS thermal printer library (a Bluetooth
// printer is a device, absent here): the first paired printer is one shared stand-in
// connection that keeps what is printed.
package com.dantsu.escposprinter.connection.bluetooth;

public class BluetoothPrintersConnections {

    private static BluetoothConnection firstPaired;

    public static synchronized BluetoothConnection selectFirstPaired() {
        if (firstPaired == null) firstPaired = new BluetoothConnection("Printer");
        return firstPaired;
    }
}
