// Stand-in for the camera-gimbal controller, which is not here. It keeps the state a controller
// keeps and answers the program's commands over TCP and UDP on 127.0.0.1 as the controller would,
// each reply computed from that state (and the clock), plain or wrapped in MAVLink 2 messages.
//
// Run:   java stubs/BoardStandIn.java [--usb] [tcpPort] [udpLocalPort udpRemotePort]
//        (defaults 2323, 8888 8889; --usb sets the "connected by USB" flag of board info)
// Tests: BoardStandIn.start(tcpPort, udpLocalPort, udpRemotePort) with 0 for a free port, stop().
// New commands: one more case in onCommand.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoardStandIn {
    public static final int CMD_ERROR = 255;
    public static final int RESTART_MS = 1000;
    static final int MAVLINK_TUNNEL = 385, MAVLINK_V2_EXTENSION = 248;

    //----------------------------------------------------------------------------------------------
    // The controller's state
    //----------------------------------------------------------------------------------------------
    public int boardVer = 36;
    public int firmwareVer = 2732;
    public int baseFirmwareVer = 2732;
    /** bit 0: debug mode */
    public int stateFlags = 0;
    /** bits 0..15 go as board features, 16..31 as board features ext */
    public long boardFeatures = 4 | 32768 | (1L << 17);
    /** bit 0: connected by USB */
    public int connectionFlags = 0;
    public long firmwareExtraId = 0;
    public byte[] deviceId = "SI-DEV-01".getBytes(StandardCharsets.US_ASCII);
    public byte[] mcuId = "SI-MCU-00001".getBytes(StandardCharsets.US_ASCII);
    public long eepromSize = 65536;
    public int[] scriptSlotSize = {1024, 1024, 512, 512, 0};
    public int profileSetSlots = 5;
    public int curProfileSet = 0;
    public int flashSize = 2;
    public String[] profileNames = {"Normal", "Tripod", "Hand-held", "Car", "Test"};
    public int curProfile = 0;
    /** While the clock is before this, the controller restarts and answers nothing. */
    public volatile long restartUntil = 0;
    /** Counts the restarts; a client session older than the last one is dropped. */
    volatile int restarts = 0;

    // Parameters: the blocks of each profile, zero-filled at start, and the adj. vars block
    /** The reads, each with the size of its block (BoardParams' layouts); a write is its read + 1. */
    static final int[] PARAM_IDS = {21, 33, 62, 104}, PARAM_SIZES = {133, 103, 166, 123};
    public final byte[][][] paramBlocks = new byte[profileNames.length][PARAM_IDS.length][];
    {
        for (byte[][] blocks : paramBlocks)
            for (int i = 0; i < PARAM_IDS.length; i++) blocks[i] = new byte[PARAM_SIZES[i]];
    }
    public final byte[] adjVars = new byte[128];
    //----------------------------------------------------------------------------------------------
    // What the program's tabs show: 46, 250, 106, 253, 254, 92
    //----------------------------------------------------------------------------------------------
    final long tabsStart = System.currentTimeMillis();
    /** The action each fifth of the RC signal's range (-500..500) triggers. */
    public int[] triggerActions = {0, 11, 12, 13, 14};
    /** The analog variable goes from analogMin to analogMax over the RC signal's range. */
    public float analogMin = 0, analogMax = 2;
    /** The lookup-table variable's value in each fifth of the RC signal's range. */
    public float[] lut = {0, 0.25f, 0.5f, 0.75f, 1};
    /** MavLink data state bits (0x01 AHRS OK, 0x04 GPS OK, 0x10 RC OK, 0x40 control OK); periods in ms */
    public int mavlinkDataState = 0x11, ahrsPeriod = 20, posPeriod = 255;
    /** External IMU: bit 0 connected, bit 1 data valid; a packet every extImuPeriod ms. */
    public int extImuState = 3, extImuPeriod = 10, extImuErrors = 0;
    /** Debug variables and their types: 1 u8, 2 s8, 3 u16, 4 s16, 5 u32, 6 s32, 7 float. */
    public String[] debugVarNames = {"uptime_ms", "cycle_us", "temp_c", "load"};
    public int[] debugVarTypes = {5, 3, 2, 7};
    /** main loop time, microseconds; temperature, degrees */
    public int cycleTimeUs = 800, temperature = 35;
    /** Cogging calibration per axis: 0 not calibrated, 1 calibrated, 2 calibrating; its points. */
    public int[] coggingState = {1, 1, 0};
    public int[] coggingPoints = {512, 512, 0};

    /**
     * Puts the reply to a request of the tabs, from the state above and the time since the start:
     * the RC signal swings with a period of 4 s, the roll of the external IMU with 2 s.
     */
    void putTabData(int id, ByteBuffer out) {
        long t = System.currentTimeMillis() - tabsStart;
        switch (id) {
            case 46: // trigger signal s16, its action u8; analog signal s16, value float; LUT signal s16, value float
                int signal = (int) Math.round(500 * Math.sin(2 * Math.PI * t / 4000.0));
                int fifth = Math.min(4, (signal + 500) * 5 / 1000);
                out.putShort((short) signal).put((byte) triggerActions[fifth]).putShort((short) signal)
                        .putFloat(analogMin + (signal + 500) / 1000f * (analogMax - analogMin))
                        .putShort((short) signal).putFloat(lut[fifth]);
                break;
            case 250: // data state u8, AHRS period u8, position period u8, 4 reserved; for 2 channels:
                      // received u32, dropped u16, parse errors u16, RX overflow u16, TX overflow u16
                out.put((byte) mavlinkDataState).put((byte) ahrsPeriod).put((byte) posPeriod).put(new byte[4]);
                out.putInt((int) (t / ahrsPeriod)).put(new byte[8]);
                out.putInt((int) (t / posPeriod)).put(new byte[8]);
                break;
            case 106: // state u8, packets received u32, parse errors u16, ROLL, PITCH, YAW s16 (16384 a turn)
                out.put((byte) extImuState).putInt((int) (t / extImuPeriod)).putShort((short) extImuErrors)
                        .putShort((short) Math.round(455 * Math.sin(2 * Math.PI * t / 2000.0)))
                        .putShort((short) 0).putShort((short) 0);
                break;
            case 253: // count u8; each: name length u8, name, type u8, 2 reserved
                out.put((byte) debugVarNames.length);
                for (int i = 0; i < debugVarNames.length; i++) {
                    byte[] name = debugVarNames[i].getBytes(StandardCharsets.US_ASCII);
                    out.put((byte) name.length).put(name).put((byte) debugVarTypes[i]).put(new byte[2]);
                }
                break;
            case 254: // each variable's value in the size of its type
                double[] values = {t, cycleTimeUs, temperature, cycleTimeUs / 1000.0}; // as debugVarNames
                for (int i = 0; i < debugVarTypes.length; i++) {
                    int type = debugVarTypes[i];
                    if (type == 7) out.putFloat((float) values[i]);
                    else if (type >= 5) out.putInt((int) values[i]);
                    else if (type >= 3) out.putShort((short) values[i]);
                    else out.put((byte) values[i]);
                }
                break;
            case 92: // each axis: state u8, points u16
                for (int axis = 0; axis < 3; axis++)
                    out.put((byte) coggingState[axis]).putShort((short) coggingPoints[axis]);
                break;
        }
    }

    /**
     * The controller's answer to one command, computed from the state: one case per command. The
     * payload is in `in`; what is put into `out` is sent back with the id `id`.
     */
    synchronized void onCommand(Session s, int id, ByteBuffer in) throws IOException {
        if (System.currentTimeMillis() < restartUntil) return;
        ByteBuffer out = ByteBuffer.allocate(255).order(ByteOrder.LITTLE_ENDIAN);
        switch (id) {
            case 86: // board info
                out.put((byte) boardVer).putShort((short) firmwareVer).put((byte) stateFlags)
                        .putShort((short) boardFeatures).put((byte) connectionFlags).putInt((int) firmwareExtraId)
                        .putShort((short) (boardFeatures >> 16)).put(new byte[3]).putShort((short) baseFirmwareVer);
                break;
            case 20: // extended board info
                out.put(Arrays.copyOf(deviceId, 9)).put(Arrays.copyOf(mcuId, 12)).putInt((int) eepromSize);
                for (int size : scriptSlotSize) out.putShort((short) size);
                out.put((byte) profileSetSlots).put((byte) curProfileSet).put((byte) flashSize).put(new byte[31]);
                break;
            case 28: // profile names
                for (String name : profileNames)
                    out.put(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 48));
                break;
            case 114: // reset: answers, then restarts
                s.send(114, out);
                restart();
                return;
            case 54: // write file: [file id u16, offset u16, data]
                writeFile(in.getShort() & 0xFFFF, in.getShort() & 0xFFFF, in);
                out.put((byte) id);
                id = CMD_CONFIRM;
                break;
            case 125: // vibration test: [duration u32, sensor u8, 20 reserved] starts it, empty stops it
                s.send(CMD_CONFIRM, out.put((byte) id));
                if (in.remaining() == 0) stopVibrationTest();
                else startVibrationTest(s, in.getInt() & 0xFFFFFFFFL, in.get() & 0xFF);
                return;
            case 21: case 33: case 62: case 104: // a parameter block: [profile], the block
            case 22: case 34: case 63: case 105: { // writes one: [profile, block], confirmed
                int i = 0;
                while (PARAM_IDS[i] != id && PARAM_IDS[i] + 1 != id) i++;
                boolean write = id != PARAM_IDS[i];
                int profile = in.hasRemaining() ? in.get() & 0xFF : 255;
                if (profile >= paramBlocks.length || (write && in.remaining() != PARAM_SIZES[i])) {
                    out.put((byte) id).put((byte) 1);
                    id = CMD_ERROR;
                    break;
                }
                byte[] block = paramBlocks[profile][i];
                // the main block ends with the current profile
                if (write) {
                    in.get(block);
                    if (id == 22) curProfile = block[block.length - 1] & 0xFF;
                    out.put((byte) id);
                    id = 67;
                } else {
                    if (id == 21) block[block.length - 1] = (byte) curProfile;
                    out.put((byte) profile).put(block);
                }
                break;
            }
            case 43: // adj. vars
                out.put(adjVars);
                break;
            case 44: // writes the adj. vars, confirmed
                if (in.remaining() != adjVars.length) {
                    out.put((byte) id).put((byte) 1);
                    id = CMD_ERROR;
                    break;
                }
                in.get(adjVars);
                out.put((byte) id);
                id = 67;
                break;
            case 46: case 92: case 106: case 250: case 253: case 254: // the tabs' data
                putTabData(id, out);
                break;
            case 23: // realtime data, shorter layouts
            case 68:
            case 25:
                putRealtimeData(out, id);
                break;
            default:
                out.put((byte) id).put((byte) 1);
                id = CMD_ERROR;
        }
        s.send(id, out);
    }

    //----------------------------------------------------------------------------------------------
    // Realtime data (23, 25, 68): the gimbal sways on its clock
    //----------------------------------------------------------------------------------------------
    final long startMs = System.currentTimeMillis();
    /** error bits of the realtime data, and their extended info */
    public int errorCode = 0, subError = 0;
    /** battery voltage when charged, 0.01 V; it drops 0.01 V every 10 s, down by 0.5 V at most */
    public int batteryFull = 1260;
    public int extSensErr = 0;
    static final double ANGLE14 = 16384 / 360.0, GYRO_UNITS = 1 / 0.06103702, ACC_1G = 512;

    /**
     * The layout the program's RealtimeData.parse reads: 25 in full; 23 without the block of 25;
     * 68 also without the frame IMU angles and the IMU number.
     */
    void putRealtimeData(ByteBuffer out, int id) {
        double t = (System.currentTimeMillis() - startMs) / 1000.0;
        double[] deg = {10 * Math.sin(t), 20 * Math.sin(t / 2), ((t * 15) % 360) - 180};
        double[] rate = {10 * Math.cos(t), 10 * Math.cos(t / 2), 15}; // deg/s
        double r = Math.toRadians(deg[0]), p = Math.toRadians(deg[1]);
        double[] acc = {-Math.sin(p) * ACC_1G, Math.sin(r) * Math.cos(p) * ACC_1G, Math.cos(r) * Math.cos(p) * ACC_1G};
        for (int i = 0; i < 3; i++)
            out.putShort((short) acc[i]).putShort((short) (rate[i] * GYRO_UNITS));
        out.putShort((short) 0).putShort((short) errorCode).put((byte) subError).put(new byte[3]);
        // RC roll, pitch, yaw, cmd on -500..500; no external flight controller (-8500: undefined)
        int[] rc = {(int) (400 * Math.sin(t / 3)), (int) (300 * Math.cos(t / 4)), (int) (500 * Math.sin(t / 5)), -500, -8500, -8500};
        for (int v : rc) out.putShort((short) v);
        putAngles(out, deg);
        if (id == 23 || id == 25) putAngles(out, new double[] {0, 0, deg[2]}); // frame IMU
        putAngles(out, new double[3]); // RC angle setpoints
        out.putShort((short) cycleTimeUs).putShort((short) 0).put((byte) 0);
        out.putShort((short) (batteryFull - Math.min(50, (int) (t / 10))));
        out.put((byte) 1); // powered
        if (id == 23 || id == 25) out.put((byte) 1); // main IMU
        out.put((byte) curProfile).put(new byte[] {100, 100, 80}); // motor power
        if (id != 25) return;
        putAngles(out, deg); // frame to camera
        out.put((byte) 0).put(new byte[6]).putShort((short) 350).put(new byte[6]); // progress, balance, mA, mag
        out.put((byte) 35).put((byte) 30).put(new byte[2]); // IMU temperatures, IMU errors
        for (int i = 0; i < 3; i++) out.putShort((short) (rate[i] * 10)); // motor outputs
        out.put((byte) 0).put((byte) extSensErr);
        putAngles(out, deg); // reported angles (base firmware 2720 and later)
        out.putInt(0).put(new byte[18]); // state flags, debug data
    }

    static void putAngles(ByteBuffer out, double[] deg) {
        for (double d : deg) out.putShort((short) Math.round(d * ANGLE14));
    }

    /**
     * Forgets what every client sent so far and answers nothing for RESTART_MS.
     */
    void restart() {
        restartUntil = System.currentTimeMillis() + RESTART_MS;
        restarts++;
    }

    //----------------------------------------------------------------------------------------------
    // Files and the vibration test
    //----------------------------------------------------------------------------------------------
    public static final int CMD_CONFIRM = 67;
    /** Vibration test: samples a second and in a batch (126); error bits of its end (125) */
    public static final int VIBRATION_RATE = 4000, VIBRATION_BATCH = 32, ERR_UNKNOWN_SENSOR = 0x04, ERR_DATA_CLIPPED = 0x10;
    /** The written files by id; a write at offset 0 starts the file anew. */
    public final Map<Integer, byte[]> files = new ConcurrentHashMap<Integer, byte[]>();
    /** The vibration the sensors (1 main IMU, 2 frame IMU) feel: amplitude in raw units, Hz. */
    public double vibrationAmplitude = 4000, vibrationFreq = 50;
    /** The client running the vibration test (null when none), the test's number, samples, errors. */
    Session vibSession = null;
    int vibRun = 0, vibErrors;
    long vibDuration, vibSent;

    void writeFile(int fileId, int offset, ByteBuffer in) {
        byte[] f = offset == 0 || !files.containsKey(fileId) ? new byte[0] : files.get(fileId);
        f = Arrays.copyOf(f, Math.max(f.length, offset + in.remaining()));
        in.get(f, offset, in.remaining());
        files.put(fileId, f);
    }

    void startVibrationTest(Session s, long duration, int sensor) {
        final int run = ++vibRun;
        vibSession = s;
        vibErrors = sensor == 1 || sensor == 2 ? 0 : ERR_UNKNOWN_SENSOR;
        vibDuration = vibErrors == 0 ? duration : 0;
        vibSent = 0;
        final long start = System.currentTimeMillis();
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (sendVibrationData(run, (System.currentTimeMillis() - start) * VIBRATION_RATE / 1000))
                        Thread.sleep(5);
                } catch (Exception e) {
                    // the client went
                }
            }
        });
    }

    /**
     * Sends the samples due by now in batches [counter u8 = last sample's number, samples of
     * 3 x s16], the end when all are sent; false when the test is over.
     */
    synchronized boolean sendVibrationData(int run, long due) throws IOException {
        if (run != vibRun || vibSession == null) return false;
        due = Math.min(due, vibDuration);
        while (due - vibSent >= VIBRATION_BATCH || (due == vibDuration && vibSent < due)) {
            int n = (int) Math.min(VIBRATION_BATCH, due - vibSent);
            ByteBuffer out = ByteBuffer.allocate(255).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) (vibSent + n - 1));
            for (long i = vibSent; i < vibSent + n; i++) {
                for (int axis = 0; axis < 3; axis++) {
                    double v = vibrationAmplitude * Math.sin(2 * Math.PI * (vibrationFreq * i / VIBRATION_RATE + axis / 3.0));
                    if (Math.abs(v) > Short.MAX_VALUE) vibErrors |= ERR_DATA_CLIPPED;
                    out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
                }
            }
            vibSession.send(126, out);
            vibSent += n;
        }
        if (vibSent < vibDuration) return true;
        stopVibrationTest();
        return false;
    }

    /**
     * Ends the running test: [samples sent u32, error bits u16].
     */
    void stopVibrationTest() throws IOException {
        if (vibSession == null) return;
        ByteBuffer out = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        vibSession.send(125, out.putInt((int) vibSent).putShort((short) vibErrors));
        vibSession = null;
    }

    //----------------------------------------------------------------------------------------------
    // Frames: '$', id, size, (id + size) & 0xFF, payload, CRC16 (poly 0x8005, init 0) low, high
    //----------------------------------------------------------------------------------------------
    static int crc16(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** MAVLink's CRC-16/MCRF4XX. */
    static int crcX25(byte[] b, int off, int len, int extra) {
        int crc = 0xFFFF;
        for (int i = off; i <= off + len; i++) {
            int t = (i < off + len ? b[i] : extra) & 0xFF;
            t ^= crc & 0xFF;
            t = (t ^ (t << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (t << 8) ^ (t << 3) ^ (t >> 4)) & 0xFFFF;
        }
        return crc;
    }

    /**
     * One client: the bytes not yet parsed, and whether it talks in MAVLink messages.
     */
    abstract class Session {
        final byte[] raw = new byte[1024];
        int rawLen = 0;
        final byte[] frame = new byte[4 + 255 + 2];
        int frameLen = 0;
        /** MAVLINK_TUNNEL or MAVLINK_V2_EXTENSION while the client wraps its frames, else 0 */
        int mavMsgId = 0;
        int mavSeq = 0;
        int restartsSeen = restarts;

        abstract void write(byte[] b) throws IOException;

        synchronized void receive(byte[] b, int n) throws IOException {
            if (restartsSeen != restarts) {
                restartsSeen = restarts;
                rawLen = frameLen = mavMsgId = 0;
            }
            for (int i = 0; i < n; i++) {
                raw[rawLen++] = b[i];
                while (rawLen > 0) {
                    int used;
                    if ((raw[0] & 0xFF) == 0xFD && (frameLen == 0 || mavMsgId != 0)) {
                        if ((used = unwrap()) == 0) break;
                    } else {
                        if (mavMsgId == 0 || (frameLen == 0 && raw[0] == '$')) {
                            mavMsgId = 0;
                            addFrameByte(raw[0]);
                        }
                        used = 1;
                    }
                    rawLen -= used;
                    System.arraycopy(raw, used, raw, 0, rawLen);
                }
            }
        }

        /**
         * Takes one MAVLink 2 message from raw and feeds the frame bytes it carries; returns the
         * bytes used, 0 while the message is incomplete.
         */
        int unwrap() throws IOException {
            if (rawLen < 10) return 0;
            int len = raw[1] & 0xFF, total = 12 + len + ((raw[2] & 1) != 0 ? 13 : 0);
            if (rawLen < total) return 0;
            int msgId = (raw[7] & 0xFF) | (raw[8] & 0xFF) << 8 | (raw[9] & 0xFF) << 16;
            if (msgId != MAVLINK_TUNNEL && msgId != MAVLINK_V2_EXTENSION) return total;
            int crc = crcX25(raw, 1, 9 + len, msgId == MAVLINK_TUNNEL ? 147 : 8);
            if ((raw[10 + len] & 0xFF) != (crc & 0xFF) || (raw[11 + len] & 0xFF) != crc >> 8) return 1;
            byte[] p = new byte[Math.max(len, 5)]; // zeros cut off at the end come back
            System.arraycopy(raw, 10, p, 0, len);
            int dataLen = msgId == MAVLINK_TUNNEL ? p[4] & 0xFF : len - 5;
            mavMsgId = msgId;
            for (int i = 0; i < dataLen; i++) addFrameByte(i + 5 < p.length ? p[i + 5] : 0);
            return total;
        }

        void addFrameByte(byte b) throws IOException {
            if (frameLen == 0 && b != '$') return;
            frame[frameLen++] = b;
            if (frameLen == 4 && ((frame[1] + frame[2]) & 0xFF) != (frame[3] & 0xFF)) {
                frameLen = 0;
                return;
            }
            if (frameLen < 4 || frameLen < 6 + (frame[2] & 0xFF)) return;
            int size = frame[2] & 0xFF, crc = crc16(frame, 1, 3 + size);
            frameLen = 0;
            if ((frame[4 + size] & 0xFF) == (crc & 0xFF) && (frame[5 + size] & 0xFF) == crc >> 8)
                onCommand(this, frame[1] & 0xFF, ByteBuffer.wrap(frame, 4, size).slice().order(ByteOrder.LITTLE_ENDIAN));
        }

        /** Serializes writes; not the session's own lock, which receive() holds while answering. */
        final Object sendLock = new Object();

        /**
         * Sends a frame, wrapped the way the client wraps its own.
         */
        void send(int id, ByteBuffer payload) throws IOException {
            synchronized (sendLock) {
                sendFrame(id, payload);
            }
        }

        private void sendFrame(int id, ByteBuffer payload) throws IOException {
            int size = payload.position();
            byte[] f = new byte[6 + size];
            f[0] = '$';
            f[1] = (byte) id;
            f[2] = (byte) size;
            f[3] = (byte) (id + size);
            System.arraycopy(payload.array(), 0, f, 4, size);
            int crc = crc16(f, 1, 3 + size);
            f[4 + size] = (byte) crc;
            f[5 + size] = (byte) (crc >> 8);
            if (mavMsgId == 0) {
                write(f);
                return;
            }
            int max = mavMsgId == MAVLINK_TUNNEL ? 128 : 249;
            for (int off = 0; off < f.length; off += max) {
                int n = Math.min(max, f.length - off);
                byte[] m = new byte[10 + 5 + n + 2];
                m[0] = (byte) 0xFD;
                m[1] = (byte) (5 + n);
                m[4] = (byte) mavSeq++;
                m[5] = 1; // system id
                m[6] = (byte) 154; // component id: gimbal
                m[7] = (byte) mavMsgId;
                m[8] = (byte) (mavMsgId >> 8);
                if (mavMsgId == MAVLINK_TUNNEL) m[14] = (byte) n; // payload length
                System.arraycopy(f, off, m, 15, n);
                int crc2 = crcX25(m, 1, 9 + 5 + n, mavMsgId == MAVLINK_TUNNEL ? 147 : 8);
                m[15 + n] = (byte) crc2;
                m[16 + n] = (byte) (crc2 >> 8);
                write(m);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Network: TCP clients and one UDP peer, 127.0.0.1 only
    //----------------------------------------------------------------------------------------------
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private ServerSocket tcp;
    private DatagramSocket udp;
    private Thread tcpThread;

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free one. UDP replies go to udpRemotePort.
     */
    public static BoardStandIn start(int tcpPort, int udpLocalPort, final int udpRemotePort) throws IOException {
        final BoardStandIn b = new BoardStandIn();
        final InetAddress lo = InetAddress.getByName("127.0.0.1");
        b.tcp = new ServerSocket(tcpPort, 5, lo);
        b.udp = new DatagramSocket(new InetSocketAddress(lo, udpLocalPort));
        b.tcpThread = daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) b.serve(b.tcp.accept());
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        final Session udpSession = b.new Session() {
            @Override
            void write(byte[] m) throws IOException {
                b.udp.send(new DatagramPacket(m, m.length, lo, udpRemotePort));
            }
        };
        daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        b.udp.receive(p);
                        udpSession.receive(buf, p.getLength());
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return b;
    }

    void serve(final Socket socket) throws IOException {
        socket.setTcpNoDelay(true);
        final OutputStream out = socket.getOutputStream();
        final Session s = new Session() {
            @Override
            void write(byte[] m) throws IOException {
                out.write(m);
            }
        };
        clients.add(socket);
        daemon(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    InputStream in = socket.getInputStream();
                    int n;
                    while ((n = in.read(buf)) > 0) s.receive(buf, n);
                } catch (IOException e) {
                    // the client went
                }
                clients.remove(socket);
            }
        });
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "BoardStandIn");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void stop() throws IOException {
        tcp.close();
        udp.close();
        for (Socket s : clients) s.close();
    }

    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<String>(Arrays.asList(args));
        boolean usb = a.remove("--usb");
        BoardStandIn b = start(a.size() > 0 ? Integer.parseInt(a.get(0)) : 2323,
                a.size() > 2 ? Integer.parseInt(a.get(1)) : 8888, a.size() > 2 ? Integer.parseInt(a.get(2)) : 8889);
        if (usb) b.connectionFlags |= 1;
        System.out.println("Controller stand-in: TCP 127.0.0.1:" + b.getTcpPort() + ", UDP 127.0.0.1:" + b.getUdpPort()
                + " replying to port " + (a.size() > 2 ? a.get(2) : "8889"));
        b.tcpThread.join();
    }
}
