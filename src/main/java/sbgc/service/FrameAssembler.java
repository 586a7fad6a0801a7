package sbgc.service;

/**
 * Bytes read from a port that are not yet taken off as whole frames: read() appends what the port
 * holds byte by byte, and after each byte parse() takes the complete frames off the front of buf
 * with drop(), so buf never needs to hold more than the longest frame.
 */
abstract class FrameAssembler {
    final byte[] buf;
    int len = 0;

    FrameAssembler(int size) {
        buf = new byte[size];
    }

    /**
     * Takes the complete frames off the front of buf; skips what cannot start one.
     */
    abstract void parse();

    void read(IDataPort port) throws Exception {
        int n;
        while ((n = port.available()) > 0) {
            byte[] b = new byte[n];
            n = port.read(b);
            for (int i = 0; i < n; i++) {
                buf[len++] = b[i];
                parse();
            }
        }
    }

    void drop(int n) {
        len -= n;
        System.arraycopy(buf, n, buf, 0, len);
    }
}
