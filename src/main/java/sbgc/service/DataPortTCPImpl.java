package sbgc.service;

import gnu.io.SerialPortEventListener;

public class DataPortTCPImpl implements IDataPort {
    public DataPortTCPImpl(String remoteHost, int remotePort) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
    }

    @Override
    public void connect() throws Exception {
    }

    @Override
    public void disconnect() throws Exception {
    }

    @Override
    public void configure(int baudRate, int parity) throws Exception {
    }

    @Override
    public void setMode(int mode) throws Exception {
    }

    @Override
    public void addEventListener(SerialPortEventListener listener) throws Exception {
    }

    @Override
    public void removeEventListener() throws Exception {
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
        return false;
    }

    @Override
    public int available() throws Exception {
        return 0;
    }

    @Override
    public int read(byte[] buf) throws Exception {
        return 0;
    }

    @Override
    public void write(byte[] buf) throws Exception {
    }
}
