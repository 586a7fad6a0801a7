package sbgc.service;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import org.apache.log4j.Logger;

import sbgc.service.upgrade.IProgressListener;
import sbgc.utils.FileUtil;

/**
 * Frames commands for the data port and assembles the received bytes into commands for
 * SerialCommandDispatcher. Frame: '$', id, payload size, (id + size) & 0xFF, payload, CRC16 low
 * byte then high byte, the CRC taken over id..payload.
 */
public class SerialCommandProcessor {
    static final Logger logger = Logger.getLogger(SerialCommandProcessor.class.getName());

    static final int FRAME_START = '$';
    static final int HEADER_SIZE = 4;

    private static IDataPort dataPort = null;
    private static final Object writeLock = new Object();
    private static final Object readLock = new Object();

    /**
     * Received bytes not yet assembled into a frame.
     */
    private static final byte[] rxBuf = new byte[HEADER_SIZE + 255 + 2];
    private static int rxLen = 0;

    private static final SerialPortEventListener portListener = new SerialPortEventListener() {
        @Override
        public void serialEvent(SerialPortEvent ev) {
            if (ev != null && ev.getEventType() != SerialPortEvent.DATA_AVAILABLE) return;
            receive();
        }
    };

    public static void debugSerialCommand(SerialCommand cmd, boolean isOutgoing) {
        if (logger.isDebugEnabled())
            logger.debug((isOutgoing ? "<< cmd " : ">> cmd ") + cmd.id + ", len " + cmd.len + ": "
                    + SerialCommand.dumpBytes(cmd.data, cmd.len));
    }

    /**
     * Frames the command and writes it to the data port; throws IllegalStateException when there
     * is no port or the write fails.
     */
    public static void sendCommand(SerialCommand cmd) {
        byte[] frame = new byte[HEADER_SIZE + cmd.len + 2];
        frame[0] = (byte) FRAME_START;
        frame[1] = (byte) cmd.id;
        frame[2] = (byte) cmd.len;
        frame[3] = (byte) (cmd.id + cmd.len);
        System.arraycopy(cmd.data, 0, frame, HEADER_SIZE, cmd.len);
        int crc = FileUtil.crc16_sbgc32(frame, 1, 3 + cmd.len);
        frame[HEADER_SIZE + cmd.len] = (byte) crc;
        frame[HEADER_SIZE + cmd.len + 1] = (byte) (crc >> 8);
        debugSerialCommand(cmd, true);
        synchronized (writeLock) {
            if (dataPort == null) throw new IllegalStateException("Not connected");
            try {
                dataPort.write(frame);
            } catch (Exception e) {
                throw new IllegalStateException("Failed to send command " + cmd.id + ": " + e.toString(), e);
            }
        }
    }

    /**
     * Reads what the port holds and hands every complete frame to the dispatcher. A frame with a
     * bad header sum or CRC is dropped and the search goes on from its next byte.
     */
    static void receive() {
        IDataPort port = dataPort;
        if (port == null) return;
        synchronized (readLock) {
            try {
                int n;
                while ((n = port.available()) > 0) {
                    byte[] buf = new byte[n];
                    n = port.read(buf);
                    for (int i = 0; i < n; i++) {
                        rxBuf[rxLen++] = buf[i];
                        parseFrames();
                    }
                }
            } catch (Exception e) {
                logger.error("Failed to read the data port: " + e.toString());
            }
        }
    }

    private static void parseFrames() {
        while (rxLen > 0) {
            if (rxBuf[0] != FRAME_START) {
                drop(1);
                continue;
            }
            if (rxLen < HEADER_SIZE) return;
            int id = rxBuf[1] & 0xFF, size = rxBuf[2] & 0xFF;
            if (((id + size) & 0xFF) != (rxBuf[3] & 0xFF)) {
                logger.warn("Wrong header checksum, frame dropped");
                drop(1);
                continue;
            }
            if (rxLen < HEADER_SIZE + size + 2) return;
            int crc = FileUtil.crc16_sbgc32(rxBuf, 1, 3 + size);
            if ((rxBuf[HEADER_SIZE + size] & 0xFF) != (crc & 0xFF)
                    || (rxBuf[HEADER_SIZE + size + 1] & 0xFF) != (crc >> 8)) {
                logger.warn("Wrong CRC of cmd " + id + ", frame dropped");
                drop(1);
                continue;
            }
            byte[] payload = new byte[size];
            System.arraycopy(rxBuf, HEADER_SIZE, payload, 0, size);
            drop(HEADER_SIZE + size + 2);
            SerialCommand cmd = new SerialCommand(id, payload);
            cmd.timestamp = System.currentTimeMillis();
            SerialCommandDispatcher.getInstance().serialCommandEvent(cmd);
        }
    }

    private static void drop(int n) {
        rxLen -= n;
        System.arraycopy(rxBuf, n, rxBuf, 0, rxLen);
    }

    public static void onReadParamsCmd(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public static void onWriteCmdConfirmation(int cmdId, SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    /**
     * Reads every parameter block of the profile and the adj. vars; waits for each reply.
     */
    public static void readAllParams(int profile) throws Exception {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    /**
     * Writes every parameter block of the profile and the adj. vars; waits for each confirmation.
     */
    public static void writeAllParams(int profile) throws Exception {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    /**
     * Attaches the listener to the port that received data is read from and commands are written
     * to; null detaches it.
     */
    public static void setDataPort(IDataPort port) throws Exception {
        synchronized (writeLock) {
            dataPort = port;
        }
        synchronized (readLock) {
            rxLen = 0;
        }
        if (port != null) port.addEventListener(portListener);
    }

    public static void writeFile(int fileId, byte[] data, IProgressListener l) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public static void waitForReset(IProgressListener l) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }
}
