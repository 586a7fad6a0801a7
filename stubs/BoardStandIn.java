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
    /** main loop time, microseconds */
    public int cycleTimeUs = 800;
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

        /**
         * Sends a frame, wrapped the way the client wraps its own.
         */
        synchronized void send(int id, ByteBuffer payload) throws IOException {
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
