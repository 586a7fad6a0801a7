/*
 * Opens the named serial device through gnu.io at 115200 baud with no parity and passes data
 * through its input and output streams. configure can change the baud rate and parity afterwards,
 * and addEventListener makes the port announce available data. connect must come first, because
 * the other calls use the port and streams it sets up.
 */
package sbgc.service;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device opened with gnu.io: 8 data bits, 1 stop bit; baud rate and parity as configured.
 */
public class DataPortSerialImpl implements IDataPort {
    static final int OPEN_TIMEOUT = 2000;
    static final int DEFAULT_BAUD_RATE = 115200;

    private final String portName;
    private SerialPort port = null;
    private InputStream in;
    private OutputStream out;

    public DataPortSerialImpl(String portName) {
        this.portName = portName;
    }

    @Override
    public void connect() throws Exception {
        // open waits up to OPEN_TIMEOUT ms while another owner holds the device; the class name is
        // passed as the owner name.
        port = (SerialPort) CommPortIdentifier.getPortIdentifier(portName).open(getClass().getName(), OPEN_TIMEOUT);
        port.setSerialPortParams(DEFAULT_BAUD_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        in = port.getInputStream();
        out = port.getOutputStream();
    }

    @Override
    public void disconnect() throws Exception {
        SerialPort p = port;
        // port is cleared before close so isConnected reports false from then on.
        port = null;
        p.close();
    }

    /**
     * parity: SerialPort.PARITY_NONE, PARITY_ODD, PARITY_EVEN
     */
    @Override
    public void configure(int baudRate, int parity) throws Exception {
        port.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, parity);
    }

    @Override
    public void setMode(int mode) throws Exception {
    }

    @Override
    public void addEventListener(SerialPortEventListener listener) throws Exception {
        port.addEventListener(listener);
        // Without this call, gnu.io sends no DATA_AVAILABLE events to the listener.
        port.notifyOnDataAvailable(true);
    }

    @Override
    public void removeEventListener() throws Exception {
        port.removeEventListener();
    }

    @Override
    public boolean isBLESupported() throws Exception {
        return false;
    }

    @Override
    public boolean isBaudRateSupported() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return port != null;
    }

    @Override
    public int available() throws Exception {
        return in.available();
    }

    @Override
    public int read(byte[] buf) throws Exception {
        return in.read(buf);
    }

    @Override
    public void write(byte[] buf) throws Exception {
        out.write(buf);
        // flush sends the bytes at once instead of leaving them in a stream buffer.
        out.flush();
    }
}
