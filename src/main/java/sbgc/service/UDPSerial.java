/*
 * Carries the data port over UDP: open binds a datagram socket to the local port and fixes the
 * remote address, write sends each frame as one datagram, and receive blocks until the next
 * datagram arrives. open must run first, since the other methods use the socket it creates.
 */
package sbgc.service;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * A UDP link to the controller's network module: a datagram socket bound to the local port,
 * sending to the remote host and port.
 */
public class UDPSerial extends DataPortNetBase {
    private final String remoteHost;
    private final int remotePort;
    private final int localPort;
    private DatagramSocket socket = null;
    private InetSocketAddress remote = null;

    public UDPSerial(String remoteHost, int remotePort, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.localPort = localPort;
    }

    @Override
    void open() throws IOException {
        // The host name is resolved here, once each time the link opens.
        remote = new InetSocketAddress(remoteHost, remotePort);
        socket = new DatagramSocket(localPort);
    }

    @Override
    void close() {
        socket.close();
    }

    @Override
    int receive(byte[] buf) throws IOException {
        // A datagram longer than buf is cut to fit, and the length returned counts only the bytes
        // kept.
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        socket.receive(p);
        return p.getLength();
    }

    @Override
    public void write(byte[] buf) throws Exception {
        socket.send(new DatagramPacket(buf, buf.length, remote));
    }
}
