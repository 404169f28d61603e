// Stand-in for the Bluetooth connection of the ESC/POS thermal printer library (a device,
// absent here): a connection to a paired printer that keeps what is sent to it.
package com.dantsu.escposprinter.connection.bluetooth;

import com.dantsu.escposprinter.connection.DeviceConnection;

public class BluetoothConnection extends DeviceConnection {

    private final String name;

    public BluetoothConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
