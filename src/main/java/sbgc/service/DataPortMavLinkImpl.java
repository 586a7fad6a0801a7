/*
 * Carries the Serial API byte stream inside MAVLink 2 frames over a wrapped port. write cuts
 * outgoing bytes into chunks of at most maxData and frames each chunk. serialEvent is registered
 * on the wrapped port in addEventListener; it pulls bytes through the FrameAssembler, whose parse
 * keeps only checked frames of the chosen message id and puts their data into rxBuf. The outer
 * listener is then called with a null event and reads rxBuf through available and read. The
 * message id, CRC extra byte and chunk size are fixed in the constructor from the tunnel type.
 */
package sbgc.service;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

/**
 * Wraps another port in a MAVLink 2 tunnel: what is written goes out in TUNNEL messages (tunnel
 * type TUNNEL_MAVLINK_TUNNEL) or V2_EXTENSION messages (other types), and what is read is the
 * payload of such messages coming back.
 */
public class DataPortMavLinkImpl implements IDataPort, SerialPortEventListener {
    static final int STX = 0xFD;
    static final int MSG_TUNNEL = 385, MSG_V2_EXTENSION = 248;
    static final int CRC_EXTRA_TUNNEL = 147, CRC_EXTRA_V2_EXTENSION = 8;
    /** payload_type u16, target_system, target_component, payload_length (TUNNEL); message_type
     * u16, target_network, target_system, target_component (V2_EXTENSION) */
    static final int FIELDS_SIZE = 5;
    static final int SYSTEM_ID = 255;

    private final IDataPort port;
    private final int compId;
    private final int msgId, crcExtra, maxData;
    private int seq = 0;
    private SerialPortEventListener listener = null;

    /** MAVLink bytes not yet parsed; the longest message fits */
    private final FrameAssembler raw = new FrameAssembler(10 + 255 + 2 + 13) {
        @Override
        void parse() {
            while (len > 0) {
                if ((buf[0] & 0xFF) != STX) {
                    drop(1);
                    continue;
                }
                if (len < 10) return;
                // The frame is 10 header bytes, the payload and 2 CRC bytes, plus a 13-byte
                // signature when bit 0 of the incompatibility flags is set. For example, an
                // unsigned frame with a 21-byte payload is 33 bytes.
                int size = buf[1] & 0xFF, total = 12 + size + ((buf[2] & 1) != 0 ? 13 : 0);
                if (len < total) return;
                // The message id is 24-bit little-endian in bytes 7..9; a frame with another id is
                // dropped whole.
                int id = (buf[7] & 0xFF) | (buf[8] & 0xFF) << 8 | (buf[9] & 0xFF) << 16;
                if (id != msgId) {
                    drop(total);
                    continue;
                }
                // The CRC covers the 9 header bytes after STX and the payload, then the CRC extra
                // byte. On a mismatch only the STX byte is dropped, so a frame that starts inside
                // this one can still be found.
                int crc = crc(buf, 1, 9 + size, crcExtra);
                if ((buf[10 + size] & 0xFF) != (crc & 0xFF) || (buf[11 + size] & 0xFF) != crc >> 8) {
                    drop(1);
                    continue;
                }
                // The sender may have cut zeros off the end of the payload: they come back here
                byte[] p = new byte[Math.max(size, FIELDS_SIZE + maxData)];
                System.arraycopy(buf, 10, p, 0, size);
                // For TUNNEL, byte 4 of the payload is payload_length, capped at maxData; for
                // V2_EXTENSION, everything after the five field bytes is data.
                int n = msgId == MSG_TUNNEL ? Math.min(p[4] & 0xFF, maxData) : Math.max(size - FIELDS_SIZE, 0);
                rxBuf.put(p, FIELDS_SIZE, n);
                drop(total);
            }
        }
    };
    private final ReceiveBuffer rxBuf = new ReceiveBuffer();

    public DataPortMavLinkImpl(IDataPort port, int compId, int tunnelType) {
        this.port = port;
        this.compId = compId;
        boolean tunnel = tunnelType == SerialPortService.TUNNEL_MAVLINK_TUNNEL;
        msgId = tunnel ? MSG_TUNNEL : MSG_V2_EXTENSION;
        crcExtra = tunnel ? CRC_EXTRA_TUNNEL : CRC_EXTRA_V2_EXTENSION;
        // With the five field bytes added, this gives payloads of 133 bytes for TUNNEL and 254 for
        // V2_EXTENSION.
        maxData = tunnel ? 128 : 249;
    }

    /**
     * MAVLink's CRC-16/MCRF4XX of len bytes from off, then the CRC extra byte.
     */
    static int crc(byte[] b, int off, int len, int extra) {
        int crc = 0xFFFF;
        // Runs len+1 rounds; the last round feeds the extra byte in place of a data byte.
        for (int i = off; i <= off + len; i++) {
            int t = (i < off + len ? b[i] : extra) & 0xFF;
            t ^= crc & 0xFF;
            t = (t ^ (t << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (t << 8) ^ (t << 3) ^ (t >> 4)) & 0xFFFF;
        }
        return crc;
    }

    @Override
    public void write(byte[] buf) throws Exception {
        for (int off = 0; off < buf.length; off += maxData) {
            int n = Math.min(maxData, buf.length - off);
            // The message is 10 header bytes, 5 field bytes, n data bytes and 2 CRC bytes: 3 data
            // bytes give 20.
            byte[] m = new byte[10 + FIELDS_SIZE + n + 2];
            m[0] = (byte) STX;
            m[1] = (byte) (FIELDS_SIZE + n);
            // The byte cast keeps only the low 8 bits, so the sequence number wraps at 256.
            m[4] = (byte) seq++;
            m[5] = (byte) SYSTEM_ID;
            m[6] = (byte) compId;
            m[7] = (byte) msgId;
            m[8] = (byte) (msgId >> 8);
            // Only TUNNEL fills a field (payload_length). The other field bytes stay zero, and so
            // do the flag bytes 2 and 3, so no signature is expected.
            if (msgId == MSG_TUNNEL) m[14] = (byte) n;
            System.arraycopy(buf, off, m, 10 + FIELDS_SIZE, n);
            int crc = crc(m, 1, 9 + FIELDS_SIZE + n, crcExtra);
            m[10 + FIELDS_SIZE + n] = (byte) crc;
            m[11 + FIELDS_SIZE + n] = (byte) (crc >> 8);
            port.write(m);
        }
    }

    /**
     * Reads what the wrapped port holds, keeps the payload of the tunnel messages and tells the
     * listener.
     */
    @Override
    public void serialEvent(SerialPortEvent ev) {
        // A null event is treated like data available.
        if (ev != null && ev.getEventType() != SerialPortEvent.DATA_AVAILABLE) return;
        try {
            raw.read(port);
        } catch (Exception e) {
            SerialPortService.logger.error("MavLink tunnel read failed: " + e.toString());
        }
        // Copied to a local so that the check and the call use the same listener.
        SerialPortEventListener l = listener;
        if (l != null && rxBuf.available() > 0) l.serialEvent(null);
    }

    @Override
    public void connect() throws Exception {
        port.connect();
    }

    @Override
    public void disconnect() throws Exception {
        port.disconnect();
    }

    @Override
    public void configure(int baudRate, int parity) throws Exception {
        port.configure(baudRate, parity);
    }

    @Override
    public void setMode(int mode) throws Exception {
        port.setMode(mode);
    }

    @Override
    public void addEventListener(SerialPortEventListener listener) throws Exception {
        this.listener = listener;
        // Registers this object, not the outer listener, so raw port events reach serialEvent and
        // the outer listener sees only unwrapped data.
        port.addEventListener(this);
    }

    @Override
    public void removeEventListener() throws Exception {
        listener = null;
        port.removeEventListener();
    }

    @Override
    public boolean isBLESupported() throws Exception {
        return port.isBLESupported();
    }

    @Override
    public boolean isBaudRateSupported() {
        return port.isBaudRateSupported();
    }

    @Override
    public boolean isConnected() {
        return port.isConnected();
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
