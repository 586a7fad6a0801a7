package sbgc.service;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

import sbgc.object.BoardInfo;
import sbgc.object.BoardParams;
import sbgc.object.ErrorInfo;
import sbgc.service.upgrade.IProgressListener;
import sbgc.utils.FileUtil;

import simplebgc_gui.SimpleBGC_GUIApp;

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
     * Received bytes not yet assembled into a frame. A frame with a bad header sum or CRC is
     * dropped and the search goes on from its next byte.
     */
    private static final FrameAssembler rx = new FrameAssembler(HEADER_SIZE + 255 + 2) {
        @Override
        void parse() {
            while (len > 0) {
                if (buf[0] != FRAME_START) {
                    drop(1);
                    continue;
                }
                if (len < HEADER_SIZE) return;
                int id = buf[1] & 0xFF, size = buf[2] & 0xFF;
                if (((id + size) & 0xFF) != (buf[3] & 0xFF)) {
                    logger.warn("Wrong header checksum, frame dropped");
                    drop(1);
                    continue;
                }
                if (len < HEADER_SIZE + size + 2) return;
                int crc = FileUtil.crc16_sbgc32(buf, 1, 3 + size);
                if ((buf[HEADER_SIZE + size] & 0xFF) != (crc & 0xFF)
                        || (buf[HEADER_SIZE + size + 1] & 0xFF) != (crc >> 8)) {
                    logger.warn("Wrong CRC of cmd " + id + ", frame dropped");
                    drop(1);
                    continue;
                }
                byte[] payload = new byte[size];
                System.arraycopy(buf, HEADER_SIZE, payload, 0, size);
                drop(HEADER_SIZE + size + 2);
                SerialCommand cmd = new SerialCommand(id, payload);
                cmd.timestamp = System.currentTimeMillis();
                SerialCommandDispatcher.getInstance().serialCommandEvent(cmd);
            }
        }
    };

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
     * Reads what the port holds and hands every complete frame to the dispatcher.
     */
    static void receive() {
        IDataPort port = dataPort;
        if (port == null) return;
        synchronized (readLock) {
            try {
                rx.read(port);
            } catch (Exception e) {
                logger.error("Failed to read the data port: " + e.toString());
            }
        }
    }

    /**
     * A parameter block from the controller: the profile byte, then the block for that profile.
     */
    public static void onReadParamsCmd(SerialCommand cmd) throws IOException {
        int profile = cmd.readByte();
        BoardParams.getCurParams().parse(cmd, profile, BoardInfo.getBoardInfo());
    }

    /**
     * Records the confirmed block while writeAllParams runs.
     */
    public static void onWriteCmdConfirmation(int cmdId, SerialCommand cmd) {
        synchronized (confirmedBlocks) {
            if (writing)
                confirmedBlocks.add(cmdId);
        }
    }

    /**
     * Reads every parameter block of the profile and the adj. vars; waits for each reply.
     * onReadParamsCmd parses each block as it comes. Without the main block (21) this throws;
     * without another the parameters are BOARD_INCOMPLETE.
     */
    public static void readAllParams(int profile) throws Exception {
        BoardParams params = BoardParams.getCurParams();
        ArrayList<Integer> missing = new ArrayList<Integer>();
        for (int id : PARAMS_READ_IDS) {
            SerialCommand cmd = new SerialCommand(id);
            cmd.writeByte(profile);
            if (CommandResponseListener.sendCommandAndWaitResponse(cmd, id, PARAMS_REPLY_TIMEOUT) == null) {
                if (id == PARAMS_READ_IDS[0]) {
                    String msg = paramsText("error.params_not_read", id, profile + 1);
                    ErrorInfo.updateStatus(msg);
                    throw new IOException(msg);
                }
                missing.add(id);
            }
        }
        SerialCommand adjVars = CommandResponseListener.sendCommandAndWaitResponse(
                new SerialCommand(CMD_READ_ADJ_VARS), CMD_READ_ADJ_VARS, PARAMS_REPLY_TIMEOUT);
        try {
            if (adjVars == null)
                throw new IOException("No reply");
            params.parseAdjVarsReadCmd(adjVars);
        } catch (IOException e) {
            logger.warn("Adj. vars not read: " + e.toString());
            missing.add(CMD_READ_ADJ_VARS);
        }
        if (missing.isEmpty()) {
            params.loadedFrom = BoardParams.LoadedFrom.BOARD;
            ErrorInfo.updateStatus(paramsText("status.params_read", profile + 1));
        } else {
            params.loadedFrom = BoardParams.LoadedFrom.BOARD_INCOMPLETE;
            ErrorInfo.updateStatus(paramsText("status.params_read_incomplete", profile + 1, missing.toString()));
        }
    }

    /**
     * Writes every parameter block of the profile and the adj. vars; waits for each confirmation.
     * Throws when a block is refused or not confirmed.
     */
    public static void writeAllParams(int profile) throws Exception {
        BoardParams params = BoardParams.getCurParams();
        params.beforeApply();
        ArrayList<SerialCommand> blocks = new ArrayList<SerialCommand>();
        for (int id : PARAMS_WRITE_IDS)
            blocks.add(params.formatWriteCommand(profile, id, BoardInfo.getBoardInfo()));
        blocks.add(params.formatAdjVarsWriteCmd());

        synchronized (confirmedBlocks) {
            confirmedBlocks.clear();
            writing = true;
        }
        try {
            for (SerialCommand cmd : blocks) {
                if (!CommandResponseListener.sendCommandAndWaitConfirm(cmd, PARAMS_REPLY_TIMEOUT)) {
                    String msg = paramsText("error.params_not_written", cmd.id, profile + 1);
                    ErrorInfo.updateStatus(msg);
                    throw new IOException(msg);
                }
            }
        } finally {
            synchronized (confirmedBlocks) {
                writing = false;
            }
        }
        ErrorInfo.updateStatus(paramsText("status.params_written", profile + 1, confirmedBlocks.toString()));
    }

    static final int[] PARAMS_READ_IDS = {21, 33, 62, 104};
    static final int[] PARAMS_WRITE_IDS = {22, 34, 63, 105};
    static final int CMD_READ_ADJ_VARS = 43;
    static final int PARAMS_REPLY_TIMEOUT = 3000;

    /**
     * The blocks the controller confirmed during the write in progress.
     */
    private static final ArrayList<Integer> confirmedBlocks = new ArrayList<Integer>();
    private static boolean writing = false;

    private static String paramsText(String key, Object... args) {
        return SimpleBGC_GUIApp.getResourceMap().getString(key, args);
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
            rx.len = 0;
        }
        if (port != null) port.addEventListener(portListener);
    }

    /**
     * Writes the file in pieces of 54 [file id u16, offset u16, up to 128 data bytes]; each piece
     * must be confirmed before the next is sent.
     */
    public static void writeFile(int fileId, byte[] data, IProgressListener l) throws Exception {
        for (int offset = 0; offset < data.length; offset += 128) {
            final int end = Math.min(offset + 128, data.length);
            final SerialCommand cmd = new SerialCommand(54);
            cmd.writeWord(fileId);
            cmd.writeWord(offset);
            cmd.write(Arrays.copyOfRange(data, offset, end));
            if (!CommandResponseListener.sendCommandAndWaitConfirm(cmd, 3000)) {
                throw new Exception("Writing file " + fileId + " failed at offset " + offset);
            }
            l.onProgressChange(end * 100 / data.length);
        }
    }

    /**
     * Asks board info until the controller answers it again and the view is connected; the
     * controller does not answer while it restarts, and the program may reconnect meanwhile
     * (SerialCommandDispatcher, 114).
     */
    public static void waitForReset(IProgressListener l) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                if (CommandResponseListener.sendCommandAndWaitResponse(new SerialCommand(86), 86, 1000) != null) {
                    if (SimpleBGC_GUIApp.mainView.isConnected()) {
                        l.onProgressChange(100);
                        return;
                    }
                    // The controller is back, but the program is still connecting again
                    Thread.sleep(200);
                }
            } catch (Exception e) {
                // No port while reconnecting: ask again
                Thread.sleep(200);
            }
        }
        throw new Exception("No answer from the controller after reset");
    }
}
