/*
 * Gives DataPortNetBase a TCP socket. open connects within CONNECT_TIMEOUT ms, receive reads the
 * socket's input stream for the base class's reader thread, and write goes straight to the output
 * stream.
 */
package sbgc.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to the controller's network module.
 */
public class DataPortTCPImpl extends DataPortNetBase {
    static final int CONNECT_TIMEOUT = 5000;

    private final String remoteHost;
    private final int remotePort;
    private Socket socket = null;

    public DataPortTCPImpl(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
    }

    @Override
    void open() throws IOException {
        socket = new Socket();
        // Turns off Nagle's algorithm so small command frames go out without delay.
        socket.setTcpNoDelay(true);
        socket.connect(new InetSocketAddress(remoteHost, remotePort), CONNECT_TIMEOUT);
    }

    @Override
    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            SerialPortService.logger.error("Closing TCP socket: " + e.toString());
        }
    }

    @Override
    int receive(byte[] buf) throws IOException {
        // Returns -1 when the peer closes, which ends the base class's reader loop.
        return socket.getInputStream().read(buf);
    }

    @Override
    public void write(byte[] buf) throws Exception {
        socket.getOutputStream().write(buf);
    }
}
