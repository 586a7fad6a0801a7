/*
 * Checks that BoardParams survives its own wire formats by writing a changed copy, replaying each
 * written block as a controller's read reply into a fresh object, and comparing. changed() sets
 * one value in each layout of one profile and the global fields. board() feeds a synthetic
 * board-info command to BoardInfo.parse, so code that depends on firmware or features, including
 * gain(), sees that board. Because that board info is global, results depend on the last board()
 * call made in the run.
 */
package sbgc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import sbgc.service.SerialCommand;

public class BoardParamsLayoutTest {
    /**
     * Parameters with a value changed in each layout (profile prof and the global fields), each
     * one that survives its wire form.
     */
    public static BoardParams changed(int prof) {
        BoardParams p = new BoardParams();
        // f aliases the chosen profile, so every write through f lands in profiles[prof] while the
        // p fields stay global.
        BoardProfile f = p.profiles[prof];
        // main layout
        f.P_f[0] = gain(30);
        f.I_f[1] = gain(7);
        f.D_f[2] = gain(200);
        f.power[1] = 120;
        p.invert[2] = true;
        f.angleAccLimit3 = new int[]{9, 8, 7};
        f.rcMinAngle[0] = -90;
        f.rcFollow[2] = -5;
        f.rcTrim[1] = -3;
        f.rcMap[5] = 4;
        f.rcMix[1] = 2;
        p.followOffset_f[1] = -22.5f;
        p.frameAxisTop = -2;
        f.outputMap[2] = 9;
        f.servoOut[3] = 6;
        f.servoRate = 250;
        f.followLPF[0] = 3;
        // All low 16 bits are set, so the round trip has to keep the top bit of that range without
        // turning it into a sign.
        f.profile_flags1 = 0xFFFF;
        // 33/34
        f.notchFreq2[1] = 300;
        f.notchEnabled3[2] = true;
        f.notchGain1[0] = -10;
        p.encoder_limit_min[1] = -60;
        p.motor_gear[2] = 40000;
        f.d_lpfFreq[1] = 250;
        f.accLPFFreq = 65000;
        p.magDeclination = -12;
        // 62/63
        p.mavlink_flags[1] = 0x1234;
        f.PIDGain_f[1] = gain(77);
        p.startup_action_thr[7] = -100;
        p.step_signal_cfg[5].flags = 3;
        p.rc_input_calib[4].min = -500;
        f.timelapseTime = 3600;
        p.motor_mag_link[0] = 700;
        // 104/105
        p.motor4.invert = true;
        p.extIMU.port = 4;
        p.general_flags3 = 0x80000001;
        // A long literal with all 32 low bits set, which checks that the unsigned 32-bit value
        // comes back whole.
        f.profile_flags3 = 0xFFFFFFFFL;
        f.shakeGenerator.amplitude[2] = 50;
        p.ext_motor_drv_id[6] = 7;
        p.ext_sens_calib_val = 1.5f;
        p.can_imu_servo_rate = 2550;
        // from_log on a whole step puts the value exactly on the log scale, so re-encoding it does
        // not shift it.
        f.servo_outerP_gain = BoardParams.SERVO_OUTER_P_GAIN_LOG_SCALE.from_log(100);
        f.servo_outerI = BoardParams.EXT_PID_LOG_SCALE.from_log(42);
        f.reserved_ext3[7] = 255;
        p.defaultProfile = -1;
        // 43/44
        p.adj_vars_trigger[9].action[4] = 200;
        p.adj_vars_analog[14].max = 255;
        return p;
    }

    /** A gain as the layouts carry it: a step of the log scale with the extended PID range. */
    static float gain(int v) {
        // Without the extended range the plain integer is the gain, so one changed() works on
        // either kind of board.
        return BoardInfo.hasExtPIDRange() ? BoardParams.EXT_PID_LOG_SCALE.from_log(v) : v;
    }

    /** Makes the board info of a controller with these versions and features current. */
    public static void board(int firmwareVer, long features) throws Exception {
        // Takes 18 bytes: 1+2+1+2+1+4+2+3+2. The low 16 feature bits go near the front and the
        // high 16 bits later. For features 4|32768 the low short is 0x8004 and the high short is
        // 0.
        ByteBuffer b = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 36).putShort((short) firmwareVer).put((byte) 0).putShort((short) features).put((byte) 0)
                .putInt(0).putShort((short) (features >> 16)).put(new byte[3]).putShort((short) firmwareVer);
        BoardInfo.parse(new SerialCommand(86, b.array()));
    }

    /** The reply a controller gives to a read: the written block without the profile byte. */
    static SerialCommand reply(SerialCommand write, int id) {
        byte[] payload = write.getPayload();
        // Dropping byte 0 removes the profile number that the write puts first; a one-byte payload
        // gives an empty reply.
        return new SerialCommand(id, Arrays.copyOfRange(payload, 1, payload.length));
    }

    @Test
    public void everyLayoutReadsWhatItsWriteWrote() throws Exception {
        BoardParams a = changed(1);
        BoardParams b = new BoardParams();
        // Each reply uses the write id minus one, so 22 is read back as 21 and 105 as 104.
        for (int id : new int[]{22, 34, 63, 105})
            b.parse(reply(a.formatWriteCommand(1, id, null), id - 1), 1, null);
        SerialCommand adjVars = a.formatAdjVarsWriteCmd();
        assertEquals(128, adjVars.len);
        // The adjustable-variables payload goes back whole, because this write has no profile byte
        // to strip.
        b.parseAdjVarsReadCmd(new SerialCommand(43, adjVars.getPayload()));
        assertTrue(b.compare(a, 1));
    }

    @Test
    public void shortVariantLeavesFrameIMUAndTail() throws Exception {
        BoardParams a = changed(1);
        // The clone is taken before the three changes below, so b still holds their old values
        // when it parses the block written with id 87 and read back as 82.
        BoardParams b = a.clone();
        a.profiles[1].rcMode[2] = 5;
        a.profiles[1].flags4 = 3;
        a.gyroSens = 20;
        b.parse(reply(a.formatWriteCommand(1, 87, null), 82), 1, null);
        assertTrue(b.compare(a, 1));
    }

    /** A clone is equal and independent, down to the nested parameters. */
    @Test
    public void cloneIsDeep() throws Exception {
        BoardParams a = changed(0);
        BoardParams b = a.clone();
        assertTrue(a.compare(b, 0));
        b.profiles[0].shakeGenerator.freq = 9;
        assertFalse(a.compare(b, 0));
        // A new clone before each change makes each assertFalse test one nested object alone.
        b = a.clone();
        b.profiles[0].rcMap[0] = 1;
        assertFalse(a.compare(b, 0));
        b = a.clone();
        b.extIMU.type = 2;
        assertFalse(a.compare(b, 0));
    }
}
