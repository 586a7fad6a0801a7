package sbgc.service;

import java.nio.ByteBuffer;

/**
 * Bytes received by one thread and read by another.
 */
class ReceiveBuffer {
    private final ByteBuffer buf = ByteBuffer.allocate(65536);

    synchronized void put(byte[] b, int off, int n) {
        if (buf.remaining() < n) buf.clear(); // the reader lags far behind: drop what it missed
        buf.put(b, off, n);
    }

    synchronized int available() {
        return buf.position();
    }

    synchronized int read(byte[] b) {
        buf.flip();
        int n = Math.min(b.length, buf.remaining());
        buf.get(b, 0, n);
        buf.compact();
        return n;
    }
}
