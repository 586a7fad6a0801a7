package sbgc.service;

import gnu.io.SerialPortEventListener;

import java.io.IOException;

/**
 * Common part of the network ports: a reader thread puts what arrives into a buffer and fires a
 * SerialEventDispatchThread, whose listener then reads the buffer. Baud rate and BLE do not apply.
 */
abstract class DataPortNetBase implements IDataPort {
    private final ReceiveBuffer rxBuf = new ReceiveBuffer();
    private final SerialEventDispatchThread dispatchThread = new SerialEventDispatchThread();
    private volatile boolean connected = false;

    /**
     * Opens the socket.
     */
    abstract void open() throws IOException;

    /**
     * Closes the socket; a blocked receive then ends.
     */
    abstract void close();

    /**
     * Blocks until data arrives and puts it into buf; returns the number of bytes, -1 at the end.
     */
    abstract int receive(byte[] buf) throws IOException;

    @Override
    public void connect() throws Exception {
        open();
        connected = true;
        dispatchThread.setDaemon(true);
        dispatchThread.start();
        Thread reader = new Thread(getClass().getSimpleName() + " reader") {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                try {
                    int n;
                    while (connected && (n = receive(buf)) >= 0) {
                        rxBuf.put(buf, 0, n);
                        dispatchThread.fireEvent();
                    }
                } catch (IOException e) {
                    if (connected) SerialPortService.logger.error("Data port read failed: " + e.toString());
                }
                connected = false;
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void disconnect() throws Exception {
        connected = false;
        close();
        dispatchThread.interrupt();
    }

    @Override
    public void configure(int baudRate, int parity) throws Exception {
    }

    @Override
    public void setMode(int mode) throws Exception {
    }

    @Override
    public void addEventListener(SerialPortEventListener listener) throws Exception {
        dispatchThread.addEventListener(listener);
    }

    @Override
    public void removeEventListener() throws Exception {
        dispatchThread.removeEventListener();
    }

    @Override
    public boolean isBLESupported() throws Exception {
        return false;
    }

    @Override
    public boolean isBaudRateSupported() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public int available() throws Exception {
        return rxBuf.available();
    }

    @Override
    public int read(byte[] buf) throws Exception {
        return rxBuf.read(buf);
    }
}
