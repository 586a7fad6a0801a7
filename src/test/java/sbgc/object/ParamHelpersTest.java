/*
 * Checks helper types around BoardParams. It covers the packed ThermostatCfg image and its CRC
 * check, and ExtMotorParams kept in a CAN driver's extra config slot. It also covers port
 * functions and serial-port text built from flags and fields, and whether encoders and ListOptions
 * are offered for a firmware and feature set. The last test sets the global board info through
 * BoardParamsLayoutTest.board, so later tests in the same run see that board.
 */
package sbgc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class ParamHelpersTest {
    /** The 32-byte image round-trips; a bad CRC throws. */
    @Test
    public void thermostatImageRoundTripsAndChecksItsCRC() throws Exception {
        ThermostatCfg cfg = new ThermostatCfg(new byte[32]);
        cfg.flags = ThermostatCfg.FLAG_ENABLED;
        cfg.temp = 45;
        cfg.pid_gain = 200;
        cfg.reserved[20] = 7;
        byte[] image = cfg.pack();
        ThermostatCfg back = new ThermostatCfg(image);
        // The format version comes from pack(), not from the zero image the config was built from.
        assertEquals(ThermostatCfg.FORMAT_VER_CUR, back.format_ver);
        assertEquals(45, back.temp);
        assertEquals(200, back.pid_gain);
        assertEquals(7, back.reserved[20]);
        // One flipped bit changes the content, so the CRC stored in the image no longer matches
        // it.
        image[4] ^= 1;
        try {
            new ThermostatCfg(image);
            fail("bad CRC accepted");
        } catch (Exception e) {
            assertEquals(true, e.getMessage().startsWith("Bad CRC"));
        }
    }

    /** Aux motor settings stored in and read from a CAN driver's extra config slot 2. */
    @Test
    public void auxMotorSettingsLiveInExtraConfigSlot() throws Exception {
        BoardParams params = new BoardParams();
        ExtMotorParams m = new ExtMotorParams(1);
        m.flags = ExtMotorParams.FLAG_INVERTED;
        m.ctrl_type = ExtMotorParams.CTRL_TYPE_SPEED;
        m.rc_src = 33;
        m.rc_scale = -50;
        m.write(params.CAN_Drv_soft_params[2], true);
        // Reading for driver 3 finds what was written to element 2, and the result carries 3 as
        // its driver id.
        ExtMotorParams back = ExtMotorParams.readFromParams(1, 3, params);
        assertEquals(m, back);
        assertEquals(3, back.getDrvId());
        // without overwrite a filled slot keeps what it holds
        new ExtMotorParams(2).write(params.CAN_Drv_soft_params[2], false);
        assertEquals(m, ExtMotorParams.readFromParams(1, 3, params));
        // another driver's slot is still empty: defaults
        assertEquals(new ExtMotorParams(1), ExtMotorParams.readFromParams(1, 4, params));
    }

    /** The function of each of the controller's ports. */
    @Test
    public void portFunctions() {
        BoardParams p = new BoardParams();
        p.profiles[0].rcVirtMode = BoardParams.RC_VIRT_MODE_SBUS;
        // Port 2 gets SBUS from the profile-0 rcVirtMode alone, with no general flag set.
        assertEquals(BoardParams.PORT_FUNC_SBUS, p.getPortFunction(2));
        assertEquals(BoardParams.PORT_FUNC_DISABLED, p.getPortFunction(3));
        p.general_flags1 = BoardParams.FLAG1_UART_B_SERIAL_API | BoardParams.FLAG1_UART_3_SERIAL_API;
        p.mavlink_src[1] = 3;
        p.extIMU.type = 3;
        p.extIMU.port = 4;
        // Port 3 has both the UART3 Serial API flag and the MAVLink source, and MAVLink is what it
        // reports.
        assertEquals(BoardParams.PORT_FUNC_MAVLINK, p.getPortFunction(3));
        assertEquals(BoardParams.PORT_FUNC_EXT_IMU, p.getPortFunction(4));
        assertEquals(BoardParams.PORT_FUNC_SERIAL_API, p.getPortFunction(1));
        // No function is reported for a port number beyond those checked here.
        assertNull(p.getPortFunction(5));
    }

    /** Ports with Serial API list their serial links in place of the plain entry. */
    @Test
    public void localSerialPortInfo() {
        BoardParams p = new BoardParams();
        SerialLinkCfg links = new SerialLinkCfg();
        links.routes = new int[][]{{2, 1, 1, 0}};
        // The route {2, 1, 1, 0} prints its third and fourth entries first: "device 1 port 0 <->
        // device 2 port 1". That line replaces the plain UART1 entry.
        assertEquals(Arrays.asList("device 1 port 0 <-> device 2 port 1", "RC_SERIAL - disabled",
                "UART2 - disabled", "UART3 - disabled"), p.getLocalSerialPortInfo(links));
        assertEquals("UART1 - Serial API", p.getLocalSerialPortInfo(null).get(0));
    }

    /** Encoder types and list options by firmware and board features. */
    @Test
    public void availableByFirmwareAndFeatures() throws Exception {
        BoardParamsLayoutTest.board(2680, 4);
        assertTrue(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_TLE5012B_SPI));
        assertFalse(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_TLE5012B_PWM));
        // Available because the firmware equals the minimum of 2680 and feature bit 4 is present.
        assertTrue(new ListOption("a", 2680, 4).available());
        assertFalse(new ListOption("b", 2681).available());
        // Not available, because feature bit 32768 is missing even though the firmware minimum is
        // 0.
        assertFalse(new ListOption("c", 0, 32768).available());
        BoardParamsLayoutTest.board(2730, 4);
        assertFalse(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_ICMU));
        // The same firmware with bit 32768 added makes ICMU supported.
        BoardParamsLayoutTest.board(2730, 4 | 32768);
        assertTrue(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_ICMU));
        // a yaw encoder alone: a list, and below 2588 the analog type only
        BoardParamsLayoutTest.board(2600, BoardInfo.BOARD_FEATURE_YAW_ENCODER);
        assertTrue(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_AS5600_I2C));
        assertFalse(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_RLS_ORBIS_PWM_549));
        BoardParamsLayoutTest.board(2587, BoardInfo.BOARD_FEATURE_YAW_ENCODER);
        assertFalse(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_AS5600_I2C));
        assertTrue(BoardParams.is_encoder_supported_by_main_ctrl(BoardParams.ENC_TYPE_ANALOG));
    }
}
