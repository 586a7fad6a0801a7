package sbgc.service;

import gnu.io.SerialPortEventListener;

/**
 * A connection to the controller: a serial device, a network socket, or a tunnel over another
 * port. Received data is announced to the listener, which then reads it.
 */
public interface IDataPort {
    void connect() throws Exception;

    void disconnect() throws Exception;

    void configure(int baudRate, int parity) throws Exception;

    /**
     * 1 = BLE, 0 = normal
     */
    void setMode(int mode) throws Exception;

    void addEventListener(SerialPortEventListener listener) throws Exception;

    void removeEventListener() throws Exception;

    boolean isBLESupported() throws Exception;

    boolean isBaudRateSupported();

    boolean isConnected();

    /**
     * Number of bytes that can be read without blocking.
     */
    int available() throws Exception;

    /**
     * Reads up to buf.length bytes; returns the number read.
     */
    int read(byte[] buf) throws Exception;

    void write(byte[] buf) throws Exception;
}
