// Stand-in for the connection of the ESC/POS thermal printer library (a Bluetooth printer is a
// device, absent here): it keeps every byte sent to the printer, so that a run can read what
// would have been printed.
package com.dantsu.escposprinter.connection;

import java.io.ByteArrayOutputStream;

public class DeviceConnection {

    protected final ByteArrayOutputStream data = new ByteArrayOutputStream();
    protected boolean connected;

    public DeviceConnection connect() {
        connected = true;
        return this;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    /** Everything sent to the printer so far. */
    public byte[] getData() {
        return data.toByteArray();
    }
}
