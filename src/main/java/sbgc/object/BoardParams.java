/*
 * Keeps one in-memory copy of a controller board's settings and converts it to and from binary
 * serial commands, with board-wide values in its own fields and per-profile values in a
 * BoardProfile array. parse fills fields from a received SerialCommand, choosing the layout by
 * command id, and formatWriteCommand builds the outgoing command for the matching write id by
 * writing the same fields in the same order, so the two must stay mirrored byte for byte. A static
 * current instance, reached through getCurParams and setCurParams, is what the profile, port and
 * CAN-output helpers read. clone, compare, the version-change hooks and onBeforeSaveFile support
 * keeping a baseline copy, detecting edits, upgrading older saved settings and preparing for
 * XStream file output.
 */
package sbgc.object;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import sbgc.service.SerialCommand;
import sbgc.ui.Utils;
import sbgc.utils.LogScale;
import sbgc.utils.MathUtils;

/**
 * Serialized by XStream under the element name board-params; fields marked XStreamOmitField (load
 * source, profiles, current profile and IMU indexes, thermostat config) are left out of files, and
 * XStreamAlias on a field renames its element. Cloneable is backed by the clone override further
 * down, which replaces the mutable members with copies.
 */
@XStreamAlias("board-params")
public class BoardParams implements Cloneable {

    static final Logger logger = Logger.getLogger(BoardParams.class.getName());

    /**
     * Axis indexes 0..2 are used as indexes into the per-axis arrays below and into AXIS_NAME and
     * AXIS_ABBR, which list the axes in this same order.
     */
    public static final int ROLL = 0;
    public static final int PITCH = 1;
    public static final int YAW = 2;

    public static final String AXIS_NAME[] = {"ROLL", "PITCH", "YAW"};
    public static final String AXIS_ABBR[] = {"R", "P", "Y"};

    /**
     * No range check: an axis outside 0..2 throws ArrayIndexOutOfBoundsException, as it does in
     * getAxisAbbr and getXYZName.
     */
    public static final String getAxisName(int axis) {
        return AXIS_NAME[axis];
    }

    public static final String getAxisAbbr(int axis) {
        return AXIS_ABBR[axis];
    }

    public static final String XYZ_NAME[] = {"X", "Y", "Z"};

    /**
     * Size of the profiles array built by the constructor, and the bound parse checks the profile
     * argument and the received current profile against.
     */
    public static final int NUM_PROFILES_MAX = 5;

    // board command
    public static final int CMD_NO = 0;
    /**
     * Command code values. They are not ordered by name: CMD_PROFILE4 and CMD_PROFILE5 are 14 and
     * 15, after the calibration and motor codes, and CMD_RUN_SCRIPT1 and CMD_RUN_SCRIPT10 bound
     * the range 23 to 32.
     */
    public static final int CMD_PROFILE1 = 1;
    public static final int CMD_PROFILE2 = 2;
    public static final int CMD_PROFILE3 = 3;
    public static final int CMD_SWAP_PITCH_ROLL = 4;
    public static final int CMD_SWAP_YAW_ROLL = 5;
    public static final int CMD_CALIB_ACC = 6;
    public static final int CMD_RESET = 7;
    public static final int CMD_SET_ANGLE = 8;
    public static final int CMD_CALIB_GYRO = 9;
    public static final int CMD_MOTOR_TOGGLE = 10;
    public static final int CMD_MOTOR_ON = 11;
    public static final int CMD_MOTOR_OFF = 12;
    public static final int CMD_FRAME_UPSIDE_DOWN = 13;
    public static final int CMD_PROFILE4 = 14;
    public static final int CMD_PROFILE5 = 15;
    public static final int CMD_AUTO_PID = 16;
    public static final int CMD_LOOK_DOWN = 17;
    public static final int CMD_HOME_POSITION = 18;
    public static final int CMD_RC_BIND = 19;
    public static final int CMD_CALIB_GYRO_TEMP = 20;
    public static final int CMD_CALIB_ACC_TEMP = 21;
    public static final int CMD_BUTTON_PRESS = 22;
    public static final int CMD_RUN_SCRIPT1 = 23;
    public static final int CMD_RUN_SCRIPT10 = 32;
    public static final int CMD_CALIB_MAG = 33;
    public static final int CMD_LEVEL_ROLL_PITCH = 34;
    public static final int CMD_CENTER_YAW = 35;
    public static final int CMD_UNTWIST_CABLES = 36;
    public static final int CMD_SET_ANGLE_NO_SAVE = 37;
    public static final int CMD_HOME_POSITION_SHORTEST = 38;
    public static final int CMD_CENTER_YAW_SHORTEST = 39;
    public static final int CMD_ROTATE_YAW_180 = 40;
    public static final int CMD_ROTATE_YAW_180_FRAME_REL = 41;
    public static final int CMD_SWITCH_YAW_180_FRAME_REL = 42;
    public static final int CMD_SWITCH_POS_ROLL_90 = 43;
    public static final int CMD_TIMELAPSE_START = 44;
    public static final int CMD_CALIB_MOMENTUM = 45;
    public static final int CMD_LEVEL_ROLL = 46;
    public static final int CMD_TIMELAPSE_REPEAT = 47;
	public static final int CMD_LOAD_PROFILE_SET1 = 48;
	public static final int CMD_LOAD_PROFILE_SET2 = 49;
	public static final int CMD_LOAD_PROFILE_SET3 = 50;
	public static final int CMD_LOAD_PROFILE_SET4 = 51;
	public static final int CMD_LOAD_PROFILE_SET5 = 52;
	public static final int CMD_LOAD_PROFILE_SET_BACKUP = 53;
    public static final int CMD_INVERT_RC_ROLL = 54;
    public static final int CMD_INVERT_RC_PITCH = 55;
    public static final int CMD_INVERT_RC_YAW = 56;
    public static final int CMD_SNAP_FIXED_ANGLE = 57;
    public static final int CMD_CAMERA_REC_PHOTO_EVENT = 58;
    public static final int CMD_CAMERA_PHOTO_EVENT = 59;
    public static final int CMD_MOTORS_SAFE_STOP = 60;
    public static final int CMD_CALIB_ACC_AUTO = 61;
    public static final int CMD_RESET_IMU = 62;
    public static final int CMD_FORCED_FOLLOW_TOGGLE = 63;
    public static final int CMD_AUTO_PID_GAIN_ONLY = 64;
    public static final int CMD_LEVEL_PITCH = 65;
    public static final int CMD_MOTORS_SAFE_TOGGLE = 66;
    public static final int CMD_TIMELAPSE_STEP1 = 67;
    public static final int CMD_EXT_GYRO_ONLINE_CALIB = 68;
    public static final int CMD_DISABLE_FOLLOW_TOGGLE = 69;
    public static final int CMD_SET_CUR_POS_AS_HOME = 70;
    public static final int CMD_STOP_SCRIPT = 71;
    public static final int CMD_TRIPOD_MODE_OFF = 72;
    public static final int CMD_TRIPOD_MODE_ON = 73;
    public static final int CMD_SET_RC_TRIM = 74;
    public static final int CMD_HOME_POSITION_MOTORS = 75;
    public static final int CMD_RETRACTED_POSITION = 76;
    public static final int CMD_SHAKE_GENERATOR_OFF = 77;
    public static final int CMD_SHAKE_GENERATOR_ON = 78;
    public static final int CMD_SERVO_MODE_ON = 79;
    public static final int CMD_SERVO_MODE_OFF = 80;
    public static final int CMD_SERVO_MODE_TOGGLE = 81;

    /**
     * Values compared with a profile's rcVirtMode; getPortFunction gives port 2 a function only
     * for RC_VIRT_MODE_API, SBUS, SPEKTRUM and EX_BUS and reports every other value, NORMAL and
     * CPPM included, as disabled.
     */
    public static final int RC_VIRT_MODE_NORMAL = 0;
    public static final int RC_VIRT_MODE_CPPM = 1;
    public static final int RC_VIRT_MODE_SBUS = 2;
    public static final int RC_VIRT_MODE_SPEKTRUM = 3;
    public static final int RC_VIRT_MODE_EX_BUS = 4;
    public static final int RC_VIRT_MODE_API = 10;

    /**
     * Input-mode bases are multiples of 32 (32, 64, 96, 128, 160), which leaves the lower five
     * bits for a channel number; the RC_INPUT_ADC constants below are built that way, so
     * RC_INPUT_ADC1 is 32 + 1 = 33.
     */
    public static final int RC_INPUT_MODE_ANALOG = 32;
    public static final int RC_INPUT_MODE_VIRT = 64;
    public static final int RC_INPUT_MODE_VIRT2 = 96;
    public static final int RC_INPUT_MODE_API_VIRT = 128;
    public static final int RC_INPUT_MODE_STEP_SIGNAL = 160;

    public static final int INPUT_NO = 0;
    public static final int RC_INPUT_ROLL = 1;
    public static final int RC_INPUT_PITCH = 2;
    public static final int EXT_FC_INPUT_ROLL = 3;
    public static final int EXT_FC_INPUT_PITCH = 4;
    public static final int RC_INPUT_YAW = 5;
    public static final int RC_INPUT_ADC1 = RC_INPUT_MODE_ANALOG + 1;
    public static final int RC_INPUT_ADC2 = RC_INPUT_MODE_ANALOG + 2;
    public static final int RC_INPUT_ADC3 = RC_INPUT_MODE_ANALOG + 3;
    public static final int RC_INPUT_ADC4 = RC_INPUT_MODE_ANALOG + 4;
    public static final int RC_INPUT_EXTRA_BTN_0 = 6;

    public static final int EXTRA_BTN_NUM = 5;

    /**
     * Layout of one extra_btn_cfg byte: the low five bits hold a pin number and the top two bits
     * are flags. For example, 0xC3 gives pin 0xC3 & 0x1F = 3, with both the invert bit (0x80) and
     * the latching bit (0x40) set.
     */
    public static final int EXTRA_BTN_PIN_MASK = 0x1F;
    public static final int EXTRA_BTN_FLAG_INVERT = 0x80;
    public static final int EXTRA_BTN_FLAG_LATCHING = 0x40;

    /**
     * Single-bit masks that can be combined with OR, so several beeper modes can be enabled in one
     * value.
     */
    public static final int BEEPER_MODE_CALIBRATE = 0x01;
    public static final int BEEPER_MODE_CONFIRM = 0x02;
    public static final int BEEPER_MODE_ERROR = 0x04;
    public static final int BEEPER_MODE_ALARM = 0x08;
    public static final int BEEPER_MODE_MOTORS = 0x80;

    /**
     * Values for curIMU, which starts as IMU_TYPE_MAIN and is overwritten only when parse reads
     * the full-length main settings layout.
     */
    public static final int IMU_TYPE_MAIN = 1;
    public static final int IMU_TYPE_FRAME = 2;

    /**
     * ENCODER_TYPE_MASK has bits 0x10 and 0x80 cleared, so AND-ing an encoder config with it
     * strips ENCODER_FORCE_BIT and ENCODER_GEARED_BIT. For example, 0x93 & 0xFF6F gives 0x03.
     */
    public static final int ENCODER_TYPE_MASK = 0xFF6F;
    public static final int ENCODER_FORCE_BIT = 0x10;

    public static final int ENCODER_GEARED_BIT = 0x80;

    /**
     * Encoder type ids, used as keys of ENC_TYPE_NAMES and CAN_DRV_ENC_TYPE_NAMES. The numbering
     * jumps from 15 to 32 and from 47 to 64. is_encoder_supported_by_main_ctrl and
     * is_encoder_i2c_drv compare ids with <= and with ranges, so the numeric order of these values
     * matters.
     */
    public static final int ENC_TYPE_AS5048A = 1;
    public static final int ENC_TYPE_AS5048B = 2;
    public static final int ENC_TYPE_AS5048_PWM = 3;
    public static final int ENC_TYPE_AMT203 = 4;
    public static final int ENC_TYPE_MA3_10BIT = 5;
    public static final int ENC_TYPE_MA3_12BIT = 6;
    public static final int ENC_TYPE_ANALOG = 7;
    public static final int ENC_TYPE_I2C_DRV1 = 8;
    public static final int ENC_TYPE_I2C_DRV2 = 9;
    public static final int ENC_TYPE_I2C_DRV3 = 10;
    public static final int ENC_TYPE_I2C_DRV4 = 11;
    public static final int ENC_TYPE_AS5600_PWM = 12;
    public static final int ENC_TYPE_AS5600_I2C = 13;
    public static final int ENC_TYPE_RLS_ORBIS_SPI = 14;
    public static final int ENC_TYPE_RLS_ORBIS_PWM_549 = 15;
    public static final int ENC_TYPE_INCODER_SPI = 32;
    public static final int ENC_TYPE_CAN_DRV = 33;
    public static final int ENC_TYPE_AM4096_I2C = 34;
    public static final int ENC_TYPE_TLE5012B_SPI = 35;
    public static final int ENC_TYPE_TLE5012B_PWM = 36;
    public static final int ENC_TYPE_A1335_SPI = 37;
    public static final int ENC_TYPE_A1335_I2C = 38;
    public static final int ENC_TYPE_MA730_SPI = 39;
    public static final int ENC_TYPE_MA730_PWM = 40;
    public static final int ENC_TYPE_AEAT_8800 = 41;
    public static final int ENC_TYPE_ICMU = 42;
    public static final int ENC_TYPE_AKSIM2 = 43;
    public static final int ENC_TYPE_AMT222 = 44;
    public static final int ENC_TYPE_INCODER_SSI6 = 45;
    public static final int ENC_TYPE_NETZER_VLX60 = 46;
    public static final int ENC_TYPE_AS5600L_I2C = 47;
    public static final int ENC_TYPE_BISS_C_GENERAL = 64;

    public static final String getXYZName(int axis) {
        return XYZ_NAME[axis];
    }

    /**
     * Types for which encoder_has_cfg returns true. Arrays.binarySearch requires ascending order,
     * so a new entry must go in at its sorted position, or lookups of it and of later ids can
     * fail. ENC_EXTENDED_FAMILY below is searched the same way and must stay sorted too.
     */
    public static final int ENC_EXTRA_CFG[] = {
            ENC_TYPE_AS5048A,
            ENC_TYPE_AMT203,
            ENC_TYPE_RLS_ORBIS_SPI,
            ENC_TYPE_INCODER_SPI,
            ENC_TYPE_TLE5012B_SPI,
            ENC_TYPE_A1335_SPI,
            ENC_TYPE_MA730_SPI,
            ENC_TYPE_ICMU,
            ENC_TYPE_AKSIM2,
            ENC_TYPE_AMT222,
            ENC_TYPE_INCODER_SSI6,
            ENC_TYPE_NETZER_VLX60,
            ENC_TYPE_BISS_C_GENERAL
    };

    // encoders of the extended family, supported only with a board feature flag
    public static final int ENC_EXTENDED_FAMILY[] = {ENC_TYPE_INCODER_SPI, ENC_TYPE_ICMU, ENC_TYPE_AKSIM2, ENC_TYPE_NETZER_VLX60, ENC_TYPE_BISS_C_GENERAL};

    /**
     * Display names by type id, with 0 meaning disabled. LinkedHashMap keeps insertion order, so
     * iteration follows the put order rather than the numeric ids; for example,
     * ENC_TYPE_AS5600L_I2C (47) comes right after ENC_TYPE_AS5600_I2C (13).
     */
    public static final LinkedHashMap<Integer, String> ENC_TYPE_NAMES = new LinkedHashMap<Integer, String>();

    static {
        ENC_TYPE_NAMES.put(0, "DISABLED");
        ENC_TYPE_NAMES.put(ENC_TYPE_AS5048A, "AS5048A (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AS5048B, "AS5048B (I2C)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AS5048_PWM, "AS5048A,B (PWM)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AMT203, "AMT203 (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_MA3_10BIT, "MA3 (10bit PWM 1kHz)");
        ENC_TYPE_NAMES.put(ENC_TYPE_MA3_12BIT, "MA3 (12bit PWM 244Hz)");
        ENC_TYPE_NAMES.put(ENC_TYPE_ANALOG, "Analog");
        ENC_TYPE_NAMES.put(ENC_TYPE_I2C_DRV1, "SBGC32_I2C_drv#1");
        ENC_TYPE_NAMES.put(ENC_TYPE_I2C_DRV2, "SBGC32_I2C_drv#2");
        ENC_TYPE_NAMES.put(ENC_TYPE_I2C_DRV3, "SBGC32_I2C_drv#3");
        ENC_TYPE_NAMES.put(ENC_TYPE_I2C_DRV4, "SBGC32_I2C_drv#4");
        ENC_TYPE_NAMES.put(ENC_TYPE_AS5600_PWM, "AS5600 (PWM 460Hz)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AS5600_I2C, "AS5600 (I2C)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AS5600L_I2C, "AS5600L (I2C)");
        ENC_TYPE_NAMES.put(ENC_TYPE_RLS_ORBIS_SPI, "RLS Orbis (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_RLS_ORBIS_PWM_549, "RLS Orbis (PWM D 549Hz)");
        ENC_TYPE_NAMES.put(ENC_TYPE_INCODER_SPI, "Zettlex IncOder (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AM4096_I2C, "RLS AM4096 (I2C)");
        ENC_TYPE_NAMES.put(ENC_TYPE_TLE5012B_SPI, "TLE5012B (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_TLE5012B_PWM, "TLE5012B (PWM E5000)");
        ENC_TYPE_NAMES.put(ENC_TYPE_A1335_SPI, "A1335 (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_A1335_I2C, "A1335 (I2C)");
        ENC_TYPE_NAMES.put(ENC_TYPE_MA730_SPI, "MA730 (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_MA730_PWM, "MA730 (PWM)");
        ENC_TYPE_NAMES.put(ENC_TYPE_ICMU, "iC-MU (SPI)");
        ENC_TYPE_NAMES.put(ENC_TYPE_AKSIM2, "RLS Aksim-2");
        ENC_TYPE_NAMES.put(ENC_TYPE_AMT222, "AMT222/223");
        ENC_TYPE_NAMES.put(ENC_TYPE_NETZER_VLX60, "Netzer (Biss-C)");
        ENC_TYPE_NAMES.put(ENC_TYPE_BISS_C_GENERAL, "Biss-C general");
    }

    /**
     * Names for encoders attached to CAN drivers. This map holds ids that ENC_TYPE_NAMES lacks,
     * such as ENC_TYPE_AEAT_8800, and lacks ids that map has, such as ENC_TYPE_ANALOG, the I2C
     * driver ids and ENC_TYPE_AS5600L_I2C. getEncoderName consults ENC_TYPE_NAMES first and falls
     * back to this map.
     */
    public static final LinkedHashMap<Integer, String> CAN_DRV_ENC_TYPE_NAMES = new LinkedHashMap<Integer, String>();

    static {
        CAN_DRV_ENC_TYPE_NAMES.put(0, "DISABLED");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AS5048A, "AS5048A (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AS5048B, "AS5048B (I2C, 0x40)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AS5048_PWM, "AS5048A,B (PWM)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AMT203, "AMT203 (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_MA3_10BIT, "MA3 (10bit PWM 1kHz)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_MA3_12BIT, "MA3 (12bit PWM 244Hz)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AS5600_PWM, "AS5600 (PWM 460Hz)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AS5600_I2C, "AS5600 (I2C)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_RLS_ORBIS_SPI, "RLS Orbis (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_RLS_ORBIS_PWM_549, "RLS Orbis (PWM D 549Hz)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_INCODER_SPI, "Zettlex IncOder (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AM4096_I2C, "RLS AM4096 (I2C)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_TLE5012B_SPI, "TLE5012B (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_TLE5012B_PWM, "TLE5012B (PWM E5000)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_A1335_SPI, "A1335 (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_A1335_I2C, "A1335 (I2C)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_MA730_SPI, "MA730 (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_MA730_PWM, "MA730 (PWM)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AEAT_8800, "AEAT-8800-Q24 (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_ICMU, "iC-MU (SPI)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AKSIM2, "RLS Aksim-2");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_AMT222, "AMT222/223");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_NETZER_VLX60, "Netzer (Biss-C)");
        CAN_DRV_ENC_TYPE_NAMES.put(ENC_TYPE_BISS_C_GENERAL, "Biss-C general");
    }

    /**
     * For each listed I2C encoder type, the bus address values offered for it; a one-element array
     * allows a single choice, and types not in the map get null from get().
     */
    public static final LinkedHashMap<Integer, Integer[]> ENCODER_I2C_ADDRESS_RANGE = new LinkedHashMap<Integer, Integer[]>();

    static {
        ENCODER_I2C_ADDRESS_RANGE.put(ENC_TYPE_AM4096_I2C, new Integer[]{0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36});
        ENCODER_I2C_ADDRESS_RANGE.put(ENC_TYPE_AS5600_I2C, new Integer[]{0x36});
        ENCODER_I2C_ADDRESS_RANGE.put(ENC_TYPE_AS5600L_I2C, new Integer[]{0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49});
    }

    public static final String[] ENC_TYPE_AKSIM2_TYPES = {"SPI", "Biss-C"};
    /**
     * Each named sub-type id equals the position of its entry in ENC_SUB_TYPE_NAMES, so the array
     * can be indexed directly; for example, ENC_SUB_TYPE_AS5600 is 7 and entry 7 is that chip's
     * I2C name.
     */
    public static final int ENC_SUB_TYPE_AS5048A = 1;
    public static final int ENC_SUB_TYPE_AS5048B = 2;
    public static final int ENC_SUB_TYPE_AS5600 = 7;
    public static final int ENC_SUB_TYPE_RLS_ORBIS = 10;
    public static final int ENC_SUB_TYPE_MA730 = 11;
    public static final int ENC_SUB_TYPE_AM4096 = 12;
    public static final String[] ENC_SUB_TYPE_NAMES = {"DISABLED", "AS5048A", "AS5048B", "AMT203", "MA3 (10bit 1kHz)", "MA3 (12bit 244Hz)", "Analog", "AS5600 (I2C)",
            "AS5050A (SPI)", "AS5055A (SPI)", "RLS Orbis (SPI)", "MA730 (SPI)", "AM4096 (I2C)"};

    /** Flags 1 */
    public static final int FLAG1_REMEBER_LAST_USED_PROFILE = 1;
    /**
     * Single-bit masks for general_flags1, which travels as an unsigned 16-bit word only in the
     * full main layout. Test a bit with (general_flags1 & mask) and change it with updateBit;
     * getPortFunction reads the two serial API bits.
     */
    public static final int FLAG1_UPSIDE_DOWN_AUTO = 2;
    public static final int FLAG1_SWAP_FRAME_MAIN_IMU = 4;
    public static final int FLAG1_BLINK_PROFILE = 8;
    public static final int FLAG1_EMERGENCY_STOP = 0x10;
    public static final int FLAG1_MAG_POS_FRAME = 0x20;
    public static final int FLAG1_FRAME_IMU_FF = 0x40;
    public static final int FLAG1_OVERHEAT_STOP_MOTORS = 0x80;
    public static final int FLAG1_CENTER_YAW_AT_STARTUP = 0x100;
    public static final int FLAG1_SWAP_RC_SERIAL_UART_B = 0x200;
    public static final int FLAG1_UART_B_SERIAL_API = 0x400;
    public static final int FLAG1_BLINK_BAT_LEVEL = 0x800;
    public static final int FLAG1_ADAPTIVE_GYRO_TRUST = 0x1000;
    public static final int FLAG1_IS_UPSIDE_DOWN = 0x2000;
    public static final int FLAG1_UART_3_SERIAL_API = 0x4000;
    public static final int FLAG1_FRAME_INV_RC_INV = 0x8000;

    /** Flags 2 */
    public static final int FLAG2_SEARCH_LIMIT_ROLL = 1;
    /**
     * Masks for general_flags2, which is carried as an unsigned word in command 62/63.
     * onFirmwareVersionChange reads FLAG2_FC_BELOW_OUTER and FLAG2_FC_BELOW_MIDDLE together to
     * pick an external IMU position.
     */
    public static final int FLAG2_SEARCH_LIMIT_PITCH = 2;
    public static final int FLAG2_SEARCH_LIMIT_YAW = 4;
    public static final int FLAG2_AUTO_CALIBRATE_MOMENTUM = 8;
    public static final int FLAG2_USE_MOMENTUM_FEED_FORWARD = 0x10;
    public static final int FLAG2_MOTORS_OFF_AT_STARTUP = 0x20;
    public static final int FLAG2_FC_BELOW_OUTER = 0x40;
    public static final int FLAG2_DO_NOT_CHECK_ENCODER_LIMITS = 0x80;
    public static final int FLAG2_AUTO_SAVE_BACKUP_SLOT = 0x0100;
    public static final int FLAG2_FC_BELOW_MIDDLE = 0x0200;
    public static final int FLAG2_ENVIRONMENT_TEMP_UNKNOWN = 0x0400;
    public static final int FLAG2_LPF_EXTENDED_RANGE = 0x0800;
    public static final int FLAG2_SAVE_SYSTEM_STAT = 0x1000;
    public static final int FLAG2_DISABLE_ACC = 0x2000;
    public static final int FLAG2_DISABLE_POWER_MANAGER = 0x4000;
    public static final int FLAG2_ALLOW_FRAME_IMU_AS_MAIN = 0x8000;

    /** Flags 3 */
    public static final int FLAG3_ENC_LUT_ROLL = 1;
    /**
     * Masks for general_flags3, which is carried as a 32-bit double word in command 104/105. The
     * highest bit defined here, 134217728 (0x8000000), still fits in a positive int.
     */
    public static final int FLAG3_MAVLINK_YAW_ABS = 8;
    public static final int FLAG3_EXT_SENS_AS_REFERENCE = 16;
    public static final int FLAG3_DISABLE_BT = 32;
    public static final int FLAG3_ALLOW_SENSOR_RECOVERY = 64;
    public static final int FLAG3_UART2_ALT = 128;
    public static final int FLAG3_PASS_LIMIT_ROLL = 256;
    public static final int FLAG3_PASS_LIMIT_YAW = 1024;
    public static final int FLAG3_DONT_PUSH_LIMITS_ROLL = 2048;
    public static final int FLAG3_DONT_PUSH_LIMITS_PITCH = 4096;
    public static final int FLAG3_DONT_PUSH_LIMITS_YAW = 8192;
    public static final int FLAG3_TRIPOD_MODE_AUTO = 16384;
    public static final int FLAG3_TRIPOD_MODE_GYRO_ONLINE_CALIB = 32768;
    public static final int FLAG3_RETRACTED_POSITON_MOTORS_OFF = 65536;
    public static final int FLAG3_CAN_IMU_THERMOSTAT_ENABLE = 131072;
    public static final int FLAG3_RETRACTED_POSITON_SHORTEST = 262144;
    public static final int FLAG3_RETRACTED_POSITON_ALLOW_CONTROL = 524288;
    public static final int FLAG3_ACC_LIMIT_EXT_RANGE = 1048576;
    public static final int FLAG3_MOVE_SHORT_PATH_ROLL = 2097152;
    public static final int FLAG3_MOVE_SHORT_PATH_PITCH = 4194304;
    public static final int FLAG3_MOVE_SHORT_PATH_YAW = 8388608;
    public static final int FLAG3_FRAME_INV_SOFT_LIMIT_MIDDLE = 16777216;
    public static final int FLAG3_FRAME_INV_SOFT_LIMIT_OUTER = 33554432;
    public static final int FLAG3_CAN_IMU_SERVO1_DUTY_MODE = 67108864;
    public static final int FLAG3_CAN_IMU_SERVO2_DUTY_MODE = 134217728;

    /**
     * Entries are ordered inner, middle, outer motor, with cos, abs cos, sin and abs sin for each,
     * so an entry's index is 4 * motor + function; for example, SIN_MIDDLE_MOTOR is 4 * 1 + 2 = 6.
     */
    public static final String[] RC_VIRT_CH_MOTOR_ANGLE_NAMES = {
            "COS_INNER_MOTOR",
            "ABS_COS_INNER_MOTOR",
            "SIN_INNER_MOTOR",
            "ABS_SIN_INNER_MOTOR",
            "COS_MIDDLE_MOTOR",
            "ABS_COS_MIDDLE_MOTOR",
            "SIN_MIDDLE_MOTOR",
            "ABS_SIN_MIDDLE_MOTOR",
            "COS_OUTER_MOTOR",
            "ABS_COS_OUTER_MOTOR",
            "SIN_OUTER_MOTOR",
            "ABS_SIN_OUTER_MOTOR"
    };

    static final public String RC_VIRT2_CH_NAMES[] = {
            "INNER_MOTOR_ANGLE",
            "MIDDLE_MOTOR_ANGLE",
            "OUTER_MOTOR_ANGLE"
    };

    /**
     * Length of startup_action; parse reads exactly four bytes for it with readByteArr(4), which
     * matches this value, while startup_action_src and startup_action_thr use eight.
     */
    public static final int STARTUP_ACTION_NUM = 4;

    /**
     * Memory layout values. The CAN driver block spans 0xC80 to 0xC80 + 0x380 = 0x1000, the serial
     * link block spans 0x1100 to 0x1100 + 64 = 0x1140, and the error info block starts right at
     * 0x1140. The error data size is the info block minus 32 bytes: 128 - 32 = 96.
     */
    public static final int CAN_DRV_NUM_MAX = 7;
    public static final int EEPROM_CAN_DRV_PARAMS_ADDR = 0xC80;
    public static final int EEPROM_CAN_DRV_PARAMS_SIZE = 0x380;
    public static final int EEPROM_SERIAL_LINK_CFG_ADDR = 0x1100;
    public static final int EEPROM_SERIAL_LINK_CFG_SIZE = 64;
    public static final int EEPROM_EMG_STOP_ERR_INFO_ADDR = 0x1140;
    public static final int EEPROM_EMG_STOP_ERR_INFO_SIZE = 128;
    public static final int EEPROM_EMG_STOP_ERR_DATA_SIZE = EEPROM_EMG_STOP_ERR_INFO_SIZE - 32;

    /**
     * Flag bits of each force_position byte sit in the high nibble (16 to 128), while
     * FORCE_POSITION_SNAP_MASK selects the low two bits. For example, 0xA1 has FINE_ADJUST and
     * STARTUP set and a snap value of 1.
     */
    public static final int FORCE_POSITION_FLAG_FINE_ADJUST = 128;
    public static final int FORCE_POSITION_FLAG_IGNORE_LIMITS = 64;
    public static final int FORCE_POSITION_FLAG_STARTUP = 32;
    public static final int FORCE_POSITION_FLAG_BUTTON_PRESS = 16;

    public static final int FORCE_POSITION_SNAP_MASK = 0x03;

    /**
     * Array lengths. The constructor creates this many StepSignalCfg and RCInputCalib objects, and
     * the parse and write loops visit every one of them, so the command layout depends on these
     * counts.
     */
    public static final int STEP_SIGNAL_CFG_NUM = 6;
    public static final int RC_INPUT_CALIB_NUM = 5;

    public static final int AUX_PIN_ID[] = { 0x10, 0x11, 0x12 };

    /**
     * interrupt_cfg layout: the pin number is in the low five bits, bit 5 (0x20) marks emergency
     * and bit 6 (0x40) marks parking.
     */
    public static final int INTERRUPT_CFG_PIN_MASK = 0x1F;
    public static final int INTERRUPT_CFG_FLAG_EMERGENCY = (1 << 5);
    public static final int INTERRUPT_CFG_FLAG_PARKING = (1 << 6);

    /**
     * Position codes that onFirmwareVersionChange writes into extIMU.position when it converts the
     * placement bits of general_flags2.
     */
    public static final int FC_POS_BELOW_OUTER = 1;
    public static final int FC_POS_ABOVE_OUTER = 2;
    public static final int FC_POS_BELOW_MIDDLE = 8;
    public static final int FC_POS_MAIN_IMU = 9;

    /**
     * Where the current settings came from; isLoaded treats any value other than NO as loaded, and
     * the field is excluded from files.
     */
    public static enum LoadedFrom {
        NO,
        BOARD,
        BOARD_INCOMPLETE,
        FILE
    };

    @XStreamOmitField
    public LoadedFrom loadedFrom = LoadedFrom.NO;

    /**
     * One BoardProfile per slot, NUM_PROFILES_MAX of them from the constructor, indexed by
     * curProfile. getCurProfile and getPortFunction index this array without a bounds check.
     */
    @XStreamOmitField
    public BoardProfile profiles[];

    /* axis mapping */
    public int axisTop = 0;
    /**
     * axisTop and axisRight, and the frame and mag pairs below, hold signed axis codes that
     * axisMapToString decodes: 1, 2 and 3 map to X, Y and Z, -1, -2 and -3 map to their negatives,
     * and 0 prints as ?.
     */
    public int axisRight = 0;
    public int frameAxisTop = 0;
    public int frameAxisRight = 0;
    public int magAxisTop = 0;
    public int magAxisRight = 0;
    public int gyroDeadband = 0;
    public int gyroSens = 0;
    public int frame_imu_pos = 0;

    /* i2c speed */
    public int i2c_fast = 0;
    public int gyro_calib = 0;

    /* commands */
    public int[] rcCmd = {0, 0, 0};
    public int[] menuCmd = {0, 0, 0, 0, 0, 0};

    /**
     * Stored in files under the element name outputMap; the command codecs move the profile's own
     * outputMap instead of this field.
     */
    @XStreamAlias("outputMap")
    public int[] outputMap_general = {0, 0, 0};

    /* follow offset */
    public int[] followOffset = {0, 0, 0};
    /**
     * Float follow offsets in degrees, the precise form of followOffset. Command 104 fills them
     * from 14-bit angle words and falls back to the integer followOffset when a word is 0. The
     * main layout writes them rounded and clamped to -127..127, and onBeforeSaveFile copies that
     * clamped value back into followOffset.
     */
    public float[] followOffset_f = {0, 0, 0};

    /* misc */
    public int bat_threshold_alarm = 0;
    public int bat_threshold_motors = 0;
    public int bat_comp_ref = 0;
    public int beeper_modes;
    public int beeper_volume = 50;
    /**
     * Kept in files under the element name rcMemory; parse and formatWriteCommand use the
     * profile's rcMemory instead.
     */
    @XStreamAlias("rcMemory")
    public int[] rcMemory_deprecated = {0, 0, 0};
    public int general_flags1 = 0; // see FLAG1_* for details
    /**
     * Per-axis invert flags and pole counts. The main layout carries them interleaved with each
     * axis's gain and power bytes. For files from older app versions, onAppVersionChange copies
     * them from the current profile's deprecated fields.
     */
    public boolean[] invert = {false, false, false};
    public int[] poles = {0, 0, 0};
    public int general_flags2 = 0; // see FLAG2_* for details
    public int general_flags3 = 0; // see FLAG3_* for details
    public int[] encoder_types = {0, 0, 0};
    public int[] encoder_offset = {0, 0, 0};
    public int reserved_encoder_type = 0;
    public int reserved_encoder_cfg = 0;
    public int[] encoder_fld_offset = {0, 0, 0};

    /* adv. settings */
    public int[] manual_set_time = {0, 0, 0};
    public int[] motor_heating_factor = {0, 0, 0};
    public int[] motor_cooling_factor = {0, 0, 0};

    /* magnetic encoder settings */
    public int[] encoder_cfgs = {0, 0, 0};
    public int[] encoder_cfg_ext = {0, 0, 0};
    public int[] encoder_mag_link = {0, 0, 0};
    /**
     * The finer counterpart of encoder_mag_link: command 33 and the firmware migration set it to
     * encoder_mag_link * 100, so 7 becomes 700, and a command 62 parsed afterwards replaces it
     * with its own word values.
     */
    public int[] motor_mag_link = {0, 0, 0};
    public int[] motor_gear = {0, 0, 0};
    /**
     * Signed bytes. The older-version migrations derive frame_cam_angle_min and
     * frame_cam_angle_max by multiplying these by 3, so a limit of -40 becomes -120.
     */
    public int[] encoder_limit_min = {0, 0, 0};
    public int[] encoder_limit_max = {0, 0, 0};

    public int[] frame_cam_angle_min = {0, 0, 0};
    public int[] frame_cam_angle_max = {0, 0, 0};
    /**
     * Sent in command 33/34 as one unsigned word per axis, right after beeper_volume.
     */
    public int[] encoder_gear_ratio = {0, 0, 0};

    // Options and settings
    public int magDeclination = 0;
    /**
     * Triggerable state variables
     */
    public AdjVarTriggerCfg[] adj_vars_trigger = new AdjVarTriggerCfg[10];
    /**
     * Analog variables
     */
    public AdjVarAnalogCfg[] adj_vars_analog = new AdjVarAnalogCfg[15];
    public String adj_vars_LUT = null;

    /* Order of axes definition */
    public int orderOfAxes = 0;

    /* MAVLink params */
    public int[] mavlink_src = {0, 0};
    /**
     * Two entries each, one per source index. Command 62/63 packs them per index as source, system
     * id, component id, an unsigned flag word and three reserved bytes: a 1 + 1 + 1 + 2 + 3 =
     * 8-byte block, repeated twice. getPortFunction compares mavlink_src with port numbers.
     */
    public int[] mavlink_sys_id = {0, 0};
    public int[] mavlink_comp_id = {0, 0};
    public int[] mavlink_flags = {0, 0};
    public int[][] mavlink_reserved = {new int[3], new int[3]}; // reserved

    public int frame_imu_lpf_freq = 10;
    public int auto_pid_cfg;
    public int auto_pid_precision;
    public int auto_pid_momentum;
    /**
     * Index of the selected profile, kept out of files. parse sets it from the last byte of the
     * main layout, clamped to 0..NUM_PROFILES_MAX-1, and curProfileBoard records that
     * board-reported value; -1 there means no main layout has been read yet.
     */
    @XStreamOmitField
    public int curProfile = 0;
    @XStreamOmitField
    public int curProfileBoard = -1;
    @XStreamOmitField
    public int curIMU = IMU_TYPE_MAIN; // main or frame IMU
    public int auto_speed = 120;
    public int auto_acc_limit = 60;
    public int[] orientation_corr = {0, 0, 0};

    public int emergencyStopRestartDelay = 0;
    public int[] momentum = {0, 0, 0}; // WORD array
    public int[] momentum_stimulus = {0, 0, 0}; // BYTE array
    public int[] momentum_ellipticity = {0, 0, 0}; // BYTE array
    public int outer_motor_tilt = 0;
    public int middle_motor_tilt = 0;

    /**
     * Eight source bytes and eight threshold bytes; the thresholds travel as signed bytes and the
     * sources as unsigned bytes.
     */
    public int[] startup_action_src = new int[8];
    public int[] startup_action_thr = new int[8];
    public int[] startup_action = new int[STARTUP_ACTION_NUM];

    /**
     * Null until set. clone copies it into a new LinkedHashMap, and compare treats two nulls as
     * equal. Files from older app versions may hold Integer values here, which onAppVersionChange
     * converts.
     */
    public LinkedHashMap<String, CANDeviceScanInfo> CAN_device_id_map = null;

    /**
     * Filled with defaults by the constructor. onAppVersionChange and beforeApply visit each
     * element, and clone copies the array while the element objects stay shared between the
     * original and the copy.
     */
    public CanDrvSoftParams[] CAN_Drv_soft_params = null;

    public int[] reaction_drv_id = {0, 0, 0};

    public int[] force_position = {0, 0, 0};

    public StepSignalCfg[] step_signal_cfg = null;

    public RCInputCalib[] rc_input_calib = null;

    public int parking_cfg;

    public int ext_led_pin;
    public int ext_buzzer_pin;

    public int interrupt_cfg;

    public int overload_time;

    public int rc_serial_speed;
    public int uart2_speed;

    public int[] motor_res = {0, 0, 0};

    public int current_limit = 0;

    /**
     * Created inline and never replaced in this class; compare calls motor4.equals without a null
     * check.
     */
    public Motor4 motor4 = new Motor4();

    /**
     * Its port and type decide whether getPortFunction reports a serial API port as external IMU,
     * which needs a type of 3 or more.
     */
    public ExtIMU extIMU = new ExtIMU();

    public int[] limit_width = {100, 100, 100};

    public int[] limit_ret_speed = {0, 0, 0};

    /** Custom tunes */
    public String[] custom_tunes = {"", "", "", ""};

    public int improve_mid_mot_pos;

    /**
     * EXTRA_BTN_NUM bytes in the layout given by EXTRA_BTN_PIN_MASK and the flag bits; command 104
     * replaces the array with the one it reads.
     */
    public int[] extra_btn_cfg = new int[EXTRA_BTN_NUM];

    public AutoPIDCfg2 auto_pid_cfg2 = null;

    public int overcurrent_protection;
    public int power_on_delay;
    public int power_off_delay;
    public int power_on_limiter;
    /**
     * Fixed four bytes moved with cmd.read and cmd.write, so the array's length sets how many
     * payload bytes are consumed; ext_sens_params_reserved does the same with twelve.
     */
    public byte[] power_control_reserved = new byte[4];

    public int ext_sens_type;

    public float ext_sens_calib_val;
    public byte[] ext_sens_params_reserved = new byte[12];

    public int motor_startup_delay_ms;
    public SerialLinkCfg serial_link_cfg = null;
    public int[] imu_model = new int[2];
    public int tripod_mode_auto_threshold = 20;
    public int defaultProfile;
    public int[] retracted_angle = new int[3];
    @XStreamOmitField
    public ThermostatCfg thermo_cfg = null;
    /**
     * Created by the constructor; clone and compare call its methods without a null check, so it
     * must stay non-null.
     */
    public GeometryCfg geometry_cfg = null;

    /**
     * Seven entries, which command 104 fills in place through readByteArr.
     */
    public int[] ext_motor_drv_id = new int[7];
    public int[] imu_angle_corr = new int[2];
    public int[] can_imu_servo_out = new int[2];
    /**
     * Holds the wire byte times ten: a received byte of 12 reads as 120, and writing divides by
     * 10, so a value of 125 goes out as 12.
     */
    public int can_imu_servo_rate;

    /**
     * Indexed by axisMapToIndex: 0..2 are X, Y and Z, and 3..5 are their negatives.
     */
    public static final String[] axisMapNames = new String[]{"X", "Y", "Z", "-X", "-Y", "-Z"};

    /**
     * Clamps val into [min, max]; for example, constrain(9, 0, 4) gives 4 and constrain(-2, 0, 4)
     * gives 0.
     */
    public static int constrain(int val, int min, int max) {
        return val < min ? min : (val > max ? max : val);
    }

    /**
     * Process-wide current settings. It starts as a default instance and is replaced through
     * setCurParams; the static helpers below read it and guard against null.
     */
    private static BoardParams curParams = new BoardParams();

    public static BoardParams getCurParams() {
        return curParams;
    }

    /**
     * Replaces the shared reference without copying, so code still holding the old instance keeps
     * editing that object.
     */
    public static void setCurParams(BoardParams p) {
        curParams = p;
    }

    /**
     * Returns -1 only when curParams has been set to null.
     */
    public static int getCurProfileIdx() {
        return (curParams != null ? curParams.curProfile : -1);
    }

    /**
     * Indexes profiles with curProfile directly, so it relies on curProfile being a valid index,
     * which parse enforces by clamping.
     */
    public static BoardProfile getCurProfile() {
        if (curParams != null)
            return curParams.profiles[curParams.curProfile];
        return null;
    }

    /**
     * Byte-to-value mappings shared by the codecs: from_log turns a received byte into a gain, and
     * to_log_int turns a gain back into a byte. Each field uses the same scale in both directions:
     * EXT_PID_LOG_SCALE for P, I, D and servo_outerI, and SERVO_OUTER_P_GAIN_LOG_SCALE for
     * servo_outerP_gain.
     */
    public final static LogScale EXT_PID_LOG_SCALE = new LogScale(255, 0, 255, 5);
    public final static LogScale SERVO_OUTER_P_GAIN_LOG_SCALE = new LogScale(255, 0.1f, 50, 0);

    public static final int EXT_SENS_KVH_b = 7;
    public static final int EXT_SENS_EPSON_a = 33;
    public static final int EXT_SENS_EPSON_b = 42;
    public static final int EXT_SENS_KEBNI_AHRS = 66;

    /**
     * Builds every nested object the codecs dereference: NUM_PROFILES_MAX profiles, ten trigger
     * and fifteen analog adjustable-variable configs, default CAN driver soft params,
     * STEP_SIGNAL_CFG_NUM step signal entries, RC_INPUT_CALIB_NUM calibration entries and the
     * geometry config. Members left null here, such as serial_link_cfg, auto_pid_cfg2 and
     * CAN_device_id_map, are null-checked by clone.
     */
    public BoardParams() {
        profiles = new BoardProfile[NUM_PROFILES_MAX];
        for (int i = 0; i < NUM_PROFILES_MAX; i++)
            profiles[i] = new BoardProfile();
        for (int i = 0; i < adj_vars_trigger.length; i++)
            adj_vars_trigger[i] = new AdjVarTriggerCfg();
        for (int i = 0; i < adj_vars_analog.length; i++)
            adj_vars_analog[i] = new AdjVarAnalogCfg();

        CAN_Drv_soft_params = CanDrvSoftParams.getDefaultValues();
        step_signal_cfg = new StepSignalCfg[STEP_SIGNAL_CFG_NUM];
        for (int i = 0; i < STEP_SIGNAL_CFG_NUM; i++)
            step_signal_cfg[i] = new StepSignalCfg();

        rc_input_calib = new RCInputCalib[RC_INPUT_CALIB_NUM];
        for (int i = 0; i < rc_input_calib.length; i++)
            rc_input_calib[i] = new RCInputCalib();

        geometry_cfg = new GeometryCfg();
    }

    /**
     * Reads one received command into the board-wide fields and into profile `profile`. Ids 33, 62
     * and 104 each select their own block; any other id is read as the main settings layout, with
     * id 82 as its shorter variant. Fields are consumed strictly in wire order, so adding or
     * removing one here must be matched in formatWriteCommand. A profile outside
     * 0..NUM_PROFILES_MAX-1 throws IOException before any state changes.
     */
    public void parse(SerialCommand cmd, int profile, BoardInfo boardInfo) throws IOException {
        logger.info("Parsing cmd " + cmd.id + " for profile " + profile + "..");
        if (profile < 0 || profile >= NUM_PROFILES_MAX)
            throw new IOException("Wrong profile " + profile);
        BoardProfile p = profiles[profile];

        // Filter, encoder and magnetometer block. Each readByte3 or readWord3 result is assigned
        // over the field, replacing its array instead of filling the old one.
        if (cmd.id == 33) {

            p.notchFreq1 = cmd.readByte3();
            p.notchWidth1 = cmd.readByte3();
            p.notchFreq2 = cmd.readByte3();
            p.notchWidth2 = cmd.readByte3();
            p.notchFreq3 = cmd.readByte3();
            p.notchWidth3 = cmd.readByte3();
            p.lpfFreq = cmd.readWord3();

            // Each axis's flag byte packs enable bits: bit 0 for notch 1, bit 1 for notch 2, bit 2
            // for notch 3 and bit 3 for the low-pass filter, so 0x0B enables notches 1 and 2 and
            // the low-pass filter. The doubling runs after all three frequency arrays were read,
            // so a wire value of 60 becomes 120.
            for (int i = 0; i < 3; i++) {
                int f = cmd.readByte();
                p.notchEnabled1[i] = (f & 1) > 0;
                p.notchEnabled2[i] = (f & 2) > 0;
                p.notchEnabled3[i] = (f & 4) > 0;
                p.lpfEnabled[i] = (f & 8) > 0;
                // notch frequencies are transferred divided by 2
                p.notchFreq1[i] *= 2;
                p.notchFreq2[i] *= 2;
                p.notchFreq3[i] *= 2;
            }

            encoder_offset = cmd.readWord3();
            encoder_fld_offset = cmd.readWord3();
            manual_set_time = cmd.readByte3();
            motor_heating_factor = cmd.readByte3();
            motor_cooling_factor = cmd.readByte3();
            reserved_encoder_type = cmd.readByte();
            reserved_encoder_cfg = cmd.readByte();
            p.followInsideDeadband = cmd.readByte();
            encoder_mag_link = cmd.readByte3();
            motor_gear = cmd.readWordUnsigned3();
            encoder_limit_min = cmd.readByteSignedArr(3);
            encoder_limit_max = cmd.readByteSignedArr(3);
            p.notchGain1 = cmd.readByteSignedArr(3);
            p.notchGain2 = cmd.readByteSignedArr(3);
            p.notchGain3 = cmd.readByteSignedArr(3);
            beeper_volume = cmd.readByte();

            // One unsigned gear-ratio word per axis. In the same pass, motor_mag_link is derived
            // as encoder_mag_link * 100, so 5 gives 500; a later command 62 parse replaces it with
            // the board's own words.
            for (int i = 0; i < 3; i++) {
                encoder_gear_ratio[i] = cmd.readWordUnsigned();
                motor_mag_link[i] = encoder_mag_link[i] * 100;
            }

            encoder_types = cmd.readByte3();
            encoder_cfgs = cmd.readByte3();
            p.outerP = cmd.readByte3();
            // Three bytes that fill no field; formatWriteCommand writes three empty bytes at the
            // same position to keep both layouts aligned.
            cmd.skipBytes(3);
            magAxisTop = cmd.readByteSigned();
            magAxisRight = cmd.readByteSigned();
            p.magTrust = cmd.readByte();
            magDeclination = cmd.readByteSigned();
            p.accLPFFreq = cmd.readWordUnsigned();

            // The D low-pass byte is multiplied by 2 when BoardInfo reports the extended PID range
            // and by 10 otherwise, so a byte of 50 means 100 or 500. formatWriteCommand divides by
            // the same factor.
            for (int i = 0; i < 3; i++) {
                p.d_lpfFreq[i] = cmd.readByte() * (BoardInfo.hasExtPIDRange() ? 2 : 10);
            }
        } else if (cmd.id == 62) {

            // Second settings block. It starts with two 8-byte records, one per mavlink index,
            // each holding a source, a system id, a component id, an unsigned flag word and three
            // reserved bytes.
            for (int i = 0; i < 2; i++) {
                mavlink_src[i] = cmd.readByte();
                mavlink_sys_id[i] = cmd.readByte();
                mavlink_comp_id[i] = cmd.readByte();
                mavlink_flags[i] = cmd.readWordUnsigned();
                mavlink_reserved[i] = cmd.readByteArr(3);
            }

            // Overwrites what command 33 derived, so whichever of the two blocks is parsed last
            // decides motor_mag_link.
            motor_mag_link = cmd.readWordUnsigned3();
            p.angleAccLimit3 = cmd.readByte3();

            // One gain byte per axis, decoded by the profile either on the log scale (extended PID
            // range) or in compressed form; formatWriteCommand encodes with the matching getter
            // under the same check.
            for (int axis = 0; axis < 3; axis++) {
                int gain = cmd.readByte();
                if (BoardInfo.hasExtPIDRange()) {
                    p.setPIDGainLog(axis, gain);
                } else {
                    p.setPIDGainCompressed(axis, gain);
                }
            }

            frame_imu_lpf_freq = cmd.readByte();
            auto_pid_cfg = cmd.readByte();
            auto_pid_precision = cmd.readByte();
            frame_cam_angle_min = cmd.readWord3();
            frame_cam_angle_max = cmd.readWord3();
            general_flags2 = cmd.readWordUnsigned();
            auto_speed = cmd.readByte();
            auto_acc_limit = cmd.readByte();
            orientation_corr = cmd.readWord3();
            p.timelapseTime = cmd.readWordUnsigned();
            emergencyStopRestartDelay = cmd.readWordUnsigned();
            p.timelapseAccPart = cmd.readByte();
            momentum = cmd.readWordUnsigned3();
            momentum_stimulus = cmd.readByte3();
            momentum_ellipticity = cmd.readByte3();
            p.follow_range = cmd.readByte3();
            p.stabAxis = cmd.readByte3();
            outer_motor_tilt = cmd.readByteSigned();
            startup_action = cmd.readByteArr(4);
            startup_action_src = cmd.readByteArr(8);
            startup_action_thr = cmd.readByteSignedArr(8);
            force_position = cmd.readByte3();

            // Each StepSignalCfg and RCInputCalib consumes its own bytes from cmd, so the loop
            // order and the array lengths are part of the layout.
            for (int i = 0; i < step_signal_cfg.length; i++) {
                step_signal_cfg[i].readConfig(cmd);
            }
            for (int i = 0; i < RC_INPUT_CALIB_NUM; i++) {
                rc_input_calib[i].readConfig(cmd);
            }

            parking_cfg = cmd.readByte();
            ext_led_pin = cmd.readByte();
            interrupt_cfg = cmd.readWordUnsigned();
            overload_time = cmd.readByte();
            auto_pid_momentum = cmd.readByte();
            p.jerk_slope_ms = cmd.readByte3();
            p.mav_ctrl_mode = cmd.readByte();
            rc_serial_speed = cmd.readByte();
            uart2_speed = cmd.readByte();
            motor_res = cmd.readByte3();
            current_limit = cmd.readWordUnsigned();
            middle_motor_tilt = cmd.readByteSigned();
        } else if (cmd.id == 104) {

            // Extended block. motor4 and then extIMU read their own sections first, in the same
            // order formatWriteCommand writes them.
            motor4.readConfig(cmd);
            extIMU.readConfig(cmd);

            this.limit_width = cmd.readByte3(); // BYTE x3

            p.adc_replace = cmd.readByte3();// BYTE x3

            improve_mid_mot_pos = cmd.readByte();
            extra_btn_cfg = cmd.readByteArr(BoardParams.EXTRA_BTN_NUM);
            overcurrent_protection = cmd.readByte();
            power_on_delay = cmd.readByte();
            power_off_delay = cmd.readByte();
            power_on_limiter = cmd.readByte();
            cmd.read(power_control_reserved); // 4

            p.lpf_Q_inv = cmd.readByte3();

            ext_sens_type = cmd.readByte();

            p.profile_flags2 = cmd.readWordUnsigned();
            reaction_drv_id = cmd.readByte3();

            // The unsigned 32-bit value is cast to int; the bit pattern is kept, so the FLAG3
            // masks test the same bits.
            general_flags3 = (int) cmd.readDWord();

            // Follow offsets arrive as 14-bit angle words converted to degrees. A zero word falls
            // back to the integer followOffset, which only the main layout fills, so the fallback
            // carries board data only when the main layout was parsed before this block.
            for (int i = 0; i < 3; i++) {
                followOffset_f[i] = MathUtils.angle14_to_deg(cmd.readWord());
                if (followOffset_f[i] == 0) {
                    followOffset_f[i] = followOffset[i];
                }
            }

            motor_startup_delay_ms = cmd.readWordUnsigned();
            imu_model = cmd.readByteArr(2);
            p.stabThreshold = cmd.readByte3();
            ext_buzzer_pin = cmd.readByte();
            limit_ret_speed = cmd.readByteSignedArr(3);
            tripod_mode_auto_threshold = cmd.readByte();
            p.rcDeadbandSplit = cmd.readByteArr(2);
            p.rcExpoRateSplit = cmd.readByteArr(2);
            p.profile_flags3 = cmd.readDWordUnsigned();
            defaultProfile = cmd.readByteSigned();
            retracted_angle = cmd.readWord3();

            p.shakeGenerator.readCmd(cmd);

            // These calls fill the existing arrays in place, so ext_motor_drv_id, encoder_cfg_ext,
            // imu_angle_corr and can_imu_servo_out keep their declared lengths of 7, 3, 2 and 2.
            cmd.readByteArr(ext_motor_drv_id);
            cmd.readWordArrUnsigned(encoder_cfg_ext);
            ext_sens_calib_val = cmd.readFloat();
            cmd.read(ext_sens_params_reserved);

            cmd.readWordArr(imu_angle_corr);
            cmd.readByteArr(can_imu_servo_out);
            // The rate byte is multiplied by ten, so 15 gives 150; the writer divides by 10.
            can_imu_servo_rate = cmd.readByte() * 10;

            // The two servo gains use different log scales, and the writer uses the same scale for
            // each field; reserved_ext3 is then filled in place.
            p.servo_outerP_gain = SERVO_OUTER_P_GAIN_LOG_SCALE.from_log(cmd.readByte());
            p.servo_outerI = EXT_PID_LOG_SCALE.from_log(cmd.readByte());

            cmd.readByteArr(p.reserved_ext3);
        } else {

            for (int i = 0; i < 3; i++) {
                int pGain = cmd.readByte();
                int iGain = cmd.readByte();
                int dGain = cmd.readByte();
                if (BoardInfo.hasExtPIDRange()) {
                    p.P_f[i] = EXT_PID_LOG_SCALE.from_log(pGain);
                    p.I_f[i] = EXT_PID_LOG_SCALE.from_log(iGain);
                    p.D_f[i] = EXT_PID_LOG_SCALE.from_log(dGain);
                } else {
                    p.P_f[i] = pGain;
                    p.I_f[i] = iGain;
                    p.D_f[i] = dGain;
                }
                p.power[i] = cmd.readByte();
                invert[i] = cmd.readBoolean();
                poles[i] = cmd.readByte();
            }
            // Only the first axis of angleAccLimit3 travels in this layout, while command 62
            // carries all three.
            p.angleAccLimit3[0] = cmd.readByte();
            for (int i = 0; i < 2; i++) {
                p.extFCGain[i] = cmd.readByteSigned();
            }
            for (int i = 0; i < 3; i++) {
                p.rcMinAngle[i] = cmd.readWord();
                p.rcMaxAngle[i] = cmd.readWord();
                p.rcMode[i] = cmd.readByte();
                p.rcLPF[i] = cmd.readByte();
                p.rcSpeed[i] = cmd.readByte();
                p.rcFollow[i] = cmd.readByteSigned();
            }
            p.gyroTrust = cmd.readByte();
            p.accCompModel = cmd.readByte();
            p.pwmFreq = cmd.readByte();
            p.serialSpeed = cmd.readByte();

            // One signed byte is read per rcTrim entry, so the length of rcTrim in BoardProfile is
            // part of this layout.
            for (int i = 0; i < p.rcTrim.length; i++) {
                p.rcTrim[i] = cmd.readByteSigned();
            }
            p.rcDeadband = cmd.readByte();
            p.rcExpoRate = cmd.readByte();
            p.rcVirtMode = cmd.readByte();
            cmd.readByteArr(p.rcMap);
            cmd.readByteArr(p.rcMix);
            p.followMode = cmd.readByte();
            p.followDeadband = cmd.readByte();
            p.followExpoRate = cmd.readByte();
            // Only integer offsets come here; command 104 carries the finer degree values in
            // followOffset_f.
            for (int i = 0; i < 3; i++)
                followOffset[i] = cmd.readByteSigned();
            axisTop = cmd.readByteSigned();
            axisRight = cmd.readByteSigned();
            // the short command variant has no frame IMU fields
            if (cmd.id != 82) {
                frameAxisTop = cmd.readByteSigned();
                frameAxisRight = cmd.readByteSigned();
                frame_imu_pos = cmd.readByte();
            }
            gyroDeadband = cmd.readByte();
            gyroSens = cmd.readByte();
            i2c_fast = cmd.readByte();
            gyro_calib = cmd.readByte();

            cmd.readByteArr(rcCmd);
            cmd.readByteArr(menuCmd);
            cmd.readByteArr(p.outputMap);

            bat_threshold_alarm = cmd.readWord();
            bat_threshold_motors = cmd.readWord();
            bat_comp_ref = cmd.readWord();

            beeper_modes = cmd.readByte();

            p.follow_roll_mix_start = cmd.readByte();
            p.follow_roll_mix_range = cmd.readByte();
            cmd.readByteArr(p.boosterPower);
            cmd.readByteArr(p.followSpeed);
            p.flags4 = cmd.readByte();
            // The id 82 variant skips this tail as well. The memory, servo, adaptive PID, follow
            // LPF, flag, axis order, Euler order and IMU fields exist only in the full layout, so
            // after a short parse they keep their previous values.
            if (cmd.id != 82) {
                cmd.readWordArr(p.rcMemory);
                cmd.readByteArr(p.servoOut);
                p.servoRate = cmd.readByte() * 10;
                p.adaptivePIDEnabled = cmd.readByte();
                p.adaptivePIDThreshold = cmd.readByte();
                p.adaptivePIDRate = cmd.readByte();
                p.adaptivePIDRecoveryFactor = cmd.readByte();
                cmd.readByteArr(p.followLPF);
                general_flags1 = cmd.readWordUnsigned();
                p.profile_flags1 = cmd.readWordUnsigned();
                p.spektrumMode = cmd.readByte();

                orderOfAxes = cmd.readByte();
                p.eulerOrder = cmd.readByte();

                curIMU = cmd.readByte();
            }
            // must be last!
            curProfile = constrain(cmd.readByte(), 0, BoardParams.NUM_PROFILES_MAX - 1);
            // curProfileBoard keeps the board-reported profile even if curProfile is later changed
            // locally. For example, a final byte of 7 is clamped to 4, the last valid index.
            curProfileBoard = curProfile;
        }
        // Runs after every branch, including the three specialised blocks.
        cmd.checkFinished();
    }

    /**
     * Reads all ten trigger entries, then all fifteen analog entries, each parsing its own bytes;
     * the order must match formatAdjVarsWriteCmd.
     */
    public void parseAdjVarsReadCmd(SerialCommand cmd) throws IOException {
        logger.info("Parsing adj.vars configuration..");

        for (int i = 0; i < adj_vars_trigger.length; i++) {
            adj_vars_trigger[i].readCfgCmd(cmd);
        }
        for (int i = 0; i < adj_vars_analog.length; i++) {
            adj_vars_analog[i].readCfgCmd(cmd);
        }
    }

    /**
     * Builds the outgoing command for `profile` and id cmd_id. The first payload byte is always
     * the profile index. It is followed by the block for id 34, 63 or 105, or by the main layout
     * for any other id, with 87 as the short variant. Each block writes the fields of its parse
     * counterpart in the same order. Any exception, including an out-of-range profile index, is
     * logged and rethrown as IOException with the original as its cause.
     */
    public SerialCommand formatWriteCommand(int profile, int cmd_id, BoardInfo boardInfo) throws IOException {
        try {
            SerialCommand cmd = new SerialCommand(cmd_id);
            cmd.writeByte(profile);
            BoardProfile p = profiles[profile];

            if (cmd.id == 34) {

                // notch frequencies are transferred divided by 2
                int[] freq1 = new int[3];
                int[] freq2 = new int[3];
                int[] freq3 = new int[3];
                // Halving uses integer division, so an odd stored frequency such as 251 goes out
                // as 125 and reads back as 250.
                for (int i = 0; i < 3; i++) {
                    freq1[i] = p.notchFreq1[i] / 2;
                    freq2[i] = p.notchFreq2[i] / 2;
                    freq3[i] = p.notchFreq3[i] / 2;
                }
                cmd.writeByteArr(freq1);
                cmd.writeByteArr(p.notchWidth1);
                cmd.writeByteArr(freq2);
                cmd.writeByteArr(p.notchWidth2);
                cmd.writeByteArr(freq3);
                cmd.writeByteArr(p.notchWidth3);
                cmd.writeWordArr(p.lpfFreq);

                // Packs the bit layout that parse unpacks: notch 1 to bit 0, notch 2 to bit 1,
                // notch 3 to bit 2 and low-pass to bit 3, so all four enabled gives 15.
                for (int i = 0; i < 3; i++) {
                    int f = 0;
                    if (p.notchEnabled1[i])
                        f |= 1;
                    if (p.notchEnabled2[i])
                        f |= 2;
                    if (p.notchEnabled3[i])
                        f |= 4;
                    if (p.lpfEnabled[i])
                        f |= 8;
                    cmd.writeByte(f);
                }

                cmd.writeWordArr(encoder_offset);
                cmd.writeWordArr(encoder_fld_offset);
                cmd.writeByteArr(manual_set_time);
                cmd.writeByteArr(motor_heating_factor);
                cmd.writeByteArr(motor_cooling_factor);
                cmd.writeByte(reserved_encoder_type);
                cmd.writeByte(reserved_encoder_cfg);
                cmd.writeByte(p.followInsideDeadband);
                cmd.writeByteArr(encoder_mag_link);
                cmd.writeWordArr(motor_gear);
                cmd.writeByteArr(encoder_limit_min);
                cmd.writeByteArr(encoder_limit_max);
                cmd.writeByteSignedArr(p.notchGain1);
                cmd.writeByteSignedArr(p.notchGain2);
                cmd.writeByteSignedArr(p.notchGain3);
                cmd.writeByte(beeper_volume);

                for (int i = 0; i < 3; i++)
                    cmd.writeWord(encoder_gear_ratio[i]);

                cmd.writeByteArr(encoder_types);
                cmd.writeByteArr(encoder_cfgs);
                cmd.writeByteArr(p.outerP);
                // Three placeholder bytes at the position parse skips.
                cmd.writeEmptyArr(3);
                cmd.writeByteSigned(magAxisTop);
                cmd.writeByteSigned(magAxisRight);
                cmd.writeByte(p.magTrust);
                cmd.writeByteSigned(magDeclination);
                cmd.writeWord(p.accLPFFreq);

                // Inverse of the parse scaling, clamped to a byte. With the extended range, 300
                // gives 150; without it, 300 gives 30, and 3000 gives 300, which clamps to 255.
                for (int i = 0; i < 3; i++)
                    cmd.writeByte(MathUtils.constrain(p.d_lpfFreq[i] / (BoardInfo.hasExtPIDRange() ? 2 : 10), 0, 255));

            } else if (cmd.id == 63) {

                for (int i = 0; i < 2; i++) {
                    cmd.writeByte(mavlink_src[i]);
                    cmd.writeByte(mavlink_sys_id[i]);
                    cmd.writeByte(mavlink_comp_id[i]);
                    cmd.writeWord(mavlink_flags[i]);
                    cmd.writeByteArr(mavlink_reserved[i]);
                }

                cmd.writeWordArr(motor_mag_link);
                cmd.writeByteArr(p.angleAccLimit3);

                // Chooses the encoding under the same hasExtPIDRange check that parse uses to
                // choose the decoding, so a value written and read back on the same board takes
                // the same path.
                for (int axis = 0; axis < 3; axis++) {
                    int gain;
                    if (BoardInfo.hasExtPIDRange()) {
                        gain = p.getPIDGainLog(axis);
                    } else {
                        gain = p.getPIDGainCompressed(axis);
                    }
                    cmd.writeByte(gain);
                }

                cmd.writeByte(frame_imu_lpf_freq);
                cmd.writeByte(auto_pid_cfg);
                cmd.writeByte(auto_pid_precision);
                cmd.writeWordArr(frame_cam_angle_min);
                cmd.writeWordArr(frame_cam_angle_max);
                cmd.writeWord(general_flags2);
                cmd.writeByte(auto_speed);
                cmd.writeByte(auto_acc_limit);
                cmd.writeWordArr(orientation_corr);
                cmd.writeWord(p.timelapseTime);
                cmd.writeWord(emergencyStopRestartDelay);
                cmd.writeByte(p.timelapseAccPart);
                cmd.writeWordArr(momentum);
                cmd.writeByteArr(momentum_stimulus);
                cmd.writeByteArr(momentum_ellipticity);
                cmd.writeByteArr(p.follow_range);
                cmd.writeByteArr(p.stabAxis);
                cmd.writeByteSigned(outer_motor_tilt);
                cmd.writeByteArr(startup_action);
                cmd.writeByteArr(startup_action_src);
                cmd.writeByteSignedArr(startup_action_thr);
                cmd.writeByteArr(force_position);

                for (int i = 0; i < step_signal_cfg.length; i++)
                    step_signal_cfg[i].writeConfig(cmd);
                for (int i = 0; i < RC_INPUT_CALIB_NUM; i++)
                    rc_input_calib[i].writeConfig(cmd);

                cmd.writeByte(parking_cfg);
                cmd.writeByte(ext_led_pin);
                cmd.writeWord(interrupt_cfg);
                cmd.writeByte(overload_time);
                cmd.writeByte(auto_pid_momentum);
                cmd.writeByteArr(p.jerk_slope_ms);
                cmd.writeByte(p.mav_ctrl_mode);
                cmd.writeByte(rc_serial_speed);
                cmd.writeByte(uart2_speed);
                cmd.writeByteArr(motor_res);
                cmd.writeWord(current_limit);
                cmd.writeByteSigned(middle_motor_tilt);

            } else if (cmd.id == 105) {

                motor4.writeConfig(cmd);
                extIMU.writeConfig(cmd);

                cmd.writeByteArr(limit_width);
                cmd.writeByteArr(p.adc_replace);
                cmd.writeByte(improve_mid_mot_pos);
                cmd.writeByteArr(extra_btn_cfg);
                cmd.writeByte(overcurrent_protection);
                cmd.writeByte(power_on_delay);
                cmd.writeByte(power_off_delay);
                cmd.writeByte(power_on_limiter);
                cmd.write(power_control_reserved);

                cmd.writeByteArr(p.lpf_Q_inv);

                cmd.writeByte(ext_sens_type);

                cmd.writeWord(p.profile_flags2);
                cmd.writeByteArr(reaction_drv_id);

                // Written as a double word at the position where parse reads general_flags3.
                cmd.writeDWord(general_flags3);
                // Degrees are converted back to 14-bit angle words. parse treats a zero word as a
                // fallback to followOffset, so an offset of exactly 0 degrees reads back from the
                // integer field.
                for (int i = 0; i < 3; i++) {
                    cmd.writeWord(MathUtils.deg_to_angle14(followOffset_f[i]));
                }

                cmd.writeWord(motor_startup_delay_ms);

                cmd.writeByteArr(imu_model);

                cmd.writeByteArr(p.stabThreshold);

                cmd.writeByte(ext_buzzer_pin);

                cmd.writeByteSignedArr(limit_ret_speed);

                cmd.writeByte(tripod_mode_auto_threshold);

                cmd.writeByteArr(p.rcDeadbandSplit);
                cmd.writeByteArr(p.rcExpoRateSplit);

                cmd.writeDWord(p.profile_flags3);

                cmd.writeByteSigned(defaultProfile);

                cmd.writeWordArr(retracted_angle);

                p.shakeGenerator.writeCmd(cmd);

                cmd.writeByteArr(ext_motor_drv_id);

                cmd.writeWordArr(encoder_cfg_ext);

                cmd.writeFloat(ext_sens_calib_val);
                cmd.write(ext_sens_params_reserved);

                cmd.writeWordArr(imu_angle_corr);
                cmd.writeByteArr(can_imu_servo_out);
                // Integer division: 125 is written as 12 and reads back as 120.
                cmd.writeByte(can_imu_servo_rate / 10);

                // to_log_int is the inverse of the from_log calls in parse, and each field uses
                // the same scale object on both sides.
                cmd.writeByte(SERVO_OUTER_P_GAIN_LOG_SCALE.to_log_int(p.servo_outerP_gain));
                cmd.writeByte(EXT_PID_LOG_SCALE.to_log_int(p.servo_outerI));

                cmd.writeByteArr(p.reserved_ext3);

            } else {

                // Without the extended range, float gains are rounded to the nearest integer, so
                // 12.5 becomes 13; with it, they go through to_log_int on EXT_PID_LOG_SCALE.
                for (int i = 0; i < 3; i++) {
                    int pGain;
                    int iGain;
                    int dGain;
                    if (BoardInfo.hasExtPIDRange()) {
                        pGain = EXT_PID_LOG_SCALE.to_log_int(p.P_f[i]);
                        iGain = EXT_PID_LOG_SCALE.to_log_int(p.I_f[i]);
                        dGain = EXT_PID_LOG_SCALE.to_log_int(p.D_f[i]);
                    } else {
                        pGain = Math.round(p.P_f[i]);
                        iGain = Math.round(p.I_f[i]);
                        dGain = Math.round(p.D_f[i]);
                    }
                    cmd.writeByte(pGain);
                    cmd.writeByte(iGain);
                    cmd.writeByte(dGain);
                    cmd.writeByte(p.power[i]);
                    cmd.writeBoolean(invert[i]);
                    cmd.writeByte(poles[i]);
                }
                cmd.writeByte(p.angleAccLimit3[0]);
                for (int i = 0; i < 2; i++)
                    cmd.writeByteSigned(p.extFCGain[i]);
                for (int i = 0; i < 3; i++) {
                    cmd.writeWord(p.rcMinAngle[i]);
                    cmd.writeWord(p.rcMaxAngle[i]);
                    cmd.writeByte(p.rcMode[i]);
                    cmd.writeByte(p.rcLPF[i]);
                    cmd.writeByte(p.rcSpeed[i]);
                    cmd.writeByteSigned(p.rcFollow[i]);
                }
                cmd.writeByte(p.gyroTrust);
                cmd.writeByte(p.accCompModel);
                cmd.writeByte(p.pwmFreq);
                cmd.writeByte(p.serialSpeed);

                for (int i = 0; i < p.rcTrim.length; i++)
                    cmd.writeByteSigned(p.rcTrim[i]);
                cmd.writeByte(p.rcDeadband);
                cmd.writeByte(p.rcExpoRate);
                cmd.writeByte(p.rcVirtMode);
                for (int i = 0; i < p.rcMap.length; i++)
                    cmd.writeByte(p.rcMap[i]);
                for (int i = 0; i < p.rcMix.length; i++)
                    cmd.writeByte(p.rcMix[i]);
                cmd.writeByte(p.followMode);
                cmd.writeByte(p.followDeadband);
                cmd.writeByte(p.followExpoRate);
                // The integer offset sent here comes from followOffset_f, not from followOffset:
                // 150.4 is clamped to 127, and -3.6 rounds to -4.
                for (int i = 0; i < 3; i++)
                    cmd.writeByteSigned(MathUtils.constrain(Math.round(followOffset_f[i]), -127, 127));
                cmd.writeByteSigned(axisTop);
                cmd.writeByteSigned(axisRight);
                // the short command variant has no frame IMU fields
                if (cmd.id != 87) {
                    cmd.writeByteSigned(frameAxisTop);
                    cmd.writeByteSigned(frameAxisRight);
                    cmd.writeByte(frame_imu_pos);
                }
                cmd.writeByte(gyroDeadband);
                cmd.writeByte(gyroSens);
                cmd.writeByte(i2c_fast);
                cmd.writeByte(gyro_calib);

                cmd.writeByteArr(rcCmd);
                cmd.writeByteArr(menuCmd);
                cmd.writeByteArr(p.outputMap);

                cmd.writeWord(bat_threshold_alarm);
                cmd.writeWord(bat_threshold_motors);
                cmd.writeWord(bat_comp_ref);

                cmd.writeByte(beeper_modes); // Buzzer

                cmd.writeByte(p.follow_roll_mix_start);
                cmd.writeByte(p.follow_roll_mix_range);
                cmd.writeByteArr(p.boosterPower);
                cmd.writeByteArr(p.followSpeed);
                cmd.writeByte(p.flags4);

                // Same cut as the id 82 read: apart from the final profile byte, the short variant
                // ends after flags4.
                if (cmd.id != 87) {
                    cmd.writeWordArr(p.rcMemory);
                    cmd.writeByteArr(p.servoOut);
                    cmd.writeByte(p.servoRate / 10);
                    cmd.writeByte(p.adaptivePIDEnabled);
                    cmd.writeByte(p.adaptivePIDThreshold);
                    cmd.writeByte(p.adaptivePIDRate);
                    cmd.writeByte(p.adaptivePIDRecoveryFactor);
                    cmd.writeByteArr(p.followLPF);
                    cmd.writeWord(general_flags1);
                    cmd.writeWord(p.profile_flags1);
                    cmd.writeByte(p.spektrumMode);
                    cmd.writeByte(orderOfAxes);
                    cmd.writeByte(p.eulerOrder);
                    cmd.writeByte(curIMU);
                }
                // must be last!
                cmd.writeByte(curProfile);
            }
            return cmd;

        } catch (Exception e) {
            logger.error("Failed to format command from params: " + e.toString());
            throw new IOException("Failed to format command from params", e);
        }
    }

    /**
     * Builds command id 44 with the trigger configs followed by the analog configs, in the order
     * parseAdjVarsReadCmd reads them, then pads the payload to 128 bytes. Unlike
     * formatWriteCommand, it writes no profile byte first.
     */
    public SerialCommand formatAdjVarsWriteCmd() throws IOException {
        logger.info("Formatting adj.vars configuration..");

        SerialCommand cmd = new SerialCommand(44);
        for (int i = 0; i < adj_vars_trigger.length; i++) {
            adj_vars_trigger[i].writeCfgCmd(cmd);
        }
        for (int i = 0; i < adj_vars_analog.length; i++) {
            adj_vars_analog[i].writeCfgCmd(cmd);
        }
        // The padding is 128 minus what the entries already wrote; for a 100-byte payload that is
        // 28 bytes.
        cmd.writeEmptyArr(128 - cmd.len);
        return cmd;
    }

    /**
     * Copies in layers. super.clone copies every field value, then each mutable array and most
     * nested objects are replaced with copies, so array edits on the copy leave this instance's
     * arrays unchanged. Profiles are cloned one by one, while object arrays copied with copyOf or
     * Arrays.copyOf get new arrays that hold the same element objects. Nullable members are copied
     * only when present; geometry_cfg is assumed non-null.
     */
    @Override
    public BoardParams clone() throws CloneNotSupportedException {

        BoardParams copy = (BoardParams) super.clone();

        copy.profiles = new BoardProfile[profiles.length];

        copy.followOffset_f = Arrays.copyOf(followOffset_f, followOffset_f.length);
        copy.followOffset = Arrays.copyOf(followOffset, followOffset.length);

        for (int i = 0; i < profiles.length; i++)
            copy.profiles[i] = profiles[i].clone();

        copy.rcCmd = Arrays.copyOf(rcCmd, rcCmd.length);
        copy.menuCmd = Arrays.copyOf(menuCmd, menuCmd.length);
        copy.manual_set_time = Arrays.copyOf(manual_set_time, manual_set_time.length);
        copy.motor_heating_factor = Arrays.copyOf(motor_heating_factor, motor_heating_factor.length);
        copy.motor_cooling_factor = Arrays.copyOf(motor_cooling_factor, motor_cooling_factor.length);

        copy.encoder_offset = Arrays.copyOf(encoder_offset, encoder_offset.length);
        copy.encoder_fld_offset = Arrays.copyOf(encoder_fld_offset, encoder_fld_offset.length);
        copy.encoder_mag_link = Arrays.copyOf(encoder_mag_link, encoder_mag_link.length);
        copy.motor_mag_link = Arrays.copyOf(motor_mag_link, motor_mag_link.length);
        copy.motor_gear = Arrays.copyOf(motor_gear, motor_gear.length);

        copy.encoder_limit_min = Arrays.copyOf(encoder_limit_min, encoder_limit_min.length);
        copy.encoder_limit_max = Arrays.copyOf(encoder_limit_max, encoder_limit_max.length);

        copy.frame_cam_angle_min = Arrays.copyOf(frame_cam_angle_min, frame_cam_angle_min.length);
        copy.frame_cam_angle_max = Arrays.copyOf(frame_cam_angle_max, frame_cam_angle_max.length);

        copy.encoder_types = Arrays.copyOf(encoder_types, encoder_types.length);
        copy.encoder_cfgs = Arrays.copyOf(encoder_cfgs, encoder_cfgs.length);
        copy.encoder_cfg_ext = Arrays.copyOf(encoder_cfg_ext, encoder_cfg_ext.length);
        copy.mavlink_src = Arrays.copyOf(mavlink_src, mavlink_src.length);
        copy.mavlink_sys_id = Arrays.copyOf(mavlink_sys_id, mavlink_sys_id.length);
        copy.mavlink_comp_id = Arrays.copyOf(mavlink_comp_id, mavlink_comp_id.length);
        copy.mavlink_flags = Arrays.copyOf(mavlink_flags, mavlink_flags.length);

        copy.invert = Arrays.copyOf(invert, invert.length);
        copy.poles = Arrays.copyOf(poles, poles.length);

        // The length is fixed at 3 here instead of the source length, and Arrays.copyOf pads with
        // zeros or truncates if a source array has another length.
        copy.orientation_corr = Arrays.copyOf(orientation_corr, 3);
        copy.momentum = Arrays.copyOf(momentum, 3);
        copy.momentum_stimulus = Arrays.copyOf(momentum_stimulus, 3);
        copy.momentum_ellipticity = Arrays.copyOf(momentum_ellipticity, 3);

        copy.startup_action = Arrays.copyOf(startup_action, startup_action.length);
        copy.startup_action_src = Arrays.copyOf(startup_action_src, startup_action_src.length);
        copy.startup_action_thr = Arrays.copyOf(startup_action_thr, startup_action_thr.length);

        copy.force_position = Arrays.copyOf(force_position, 3);

        copy.step_signal_cfg = copyOf(step_signal_cfg);
        copy.rc_input_calib = copyOf(rc_input_calib);
        copy.adj_vars_trigger = copyOf(adj_vars_trigger);
        copy.adj_vars_analog = copyOf(adj_vars_analog);

        // The new map has its own entries but refers to the same CANDeviceScanInfo objects.
        if (CAN_device_id_map != null)
            copy.CAN_device_id_map = new LinkedHashMap<String, CANDeviceScanInfo>(CAN_device_id_map);

        if (CAN_Drv_soft_params != null)
            copy.CAN_Drv_soft_params = Arrays.copyOf(CAN_Drv_soft_params, CAN_Drv_soft_params.length);

        copy.motor_res = Arrays.copyOf(motor_res, 3);
        copy.limit_width = Arrays.copyOf(limit_width, 3);

        copy.custom_tunes = copyOf(custom_tunes);
        copy.extra_btn_cfg = Arrays.copyOf(extra_btn_cfg, extra_btn_cfg.length);

        if (reaction_drv_id != null)
            copy.reaction_drv_id = Arrays.copyOf(reaction_drv_id, reaction_drv_id.length);

        if (auto_pid_cfg2 != null)
            copy.auto_pid_cfg2 = auto_pid_cfg2.clone();

        if (extIMU != null)
            copy.extIMU = extIMU.clone();

        copy.power_control_reserved = Arrays.copyOf(power_control_reserved, power_control_reserved.length);
        if (serial_link_cfg != null)
            copy.serial_link_cfg = serial_link_cfg.clone();
        copy.imu_model = Arrays.copyOf(imu_model, imu_model.length);
        copy.retracted_angle = Arrays.copyOf(retracted_angle, retracted_angle.length);

        copy.geometry_cfg = geometry_cfg.clone();

        copy.ext_motor_drv_id = Utils.copyArray(ext_motor_drv_id);
        copy.imu_angle_corr = Utils.copyArray(imu_angle_corr);
        copy.can_imu_servo_out = Utils.copyArray(can_imu_servo_out);
        
        return copy;
    }

    /**
     * Reports whether p has the same board-wide settings and the same profile at index `profile`;
     * other profiles are not compared. It uses &= instead of &&, so every check runs even after a
     * mismatch. Arrays.equals compares element by element and treats two null arrays as equal.
     * profile must be a valid index in both instances.
     */
    public boolean compare(BoardParams p, int profile) {
        boolean res = profiles[profile].equals(p.profiles[profile]);
        res &= (axisTop == p.axisTop);
        res &= (axisRight == p.axisRight);
        res &= (frameAxisTop == p.frameAxisTop);
        res &= (frameAxisRight == p.frameAxisRight);
        res &= (magAxisTop == p.magAxisTop);
        res &= (magAxisRight == p.magAxisRight);
        res &= (gyroDeadband == p.gyroDeadband);
        res &= (gyroSens == p.gyroSens);
        res &= (i2c_fast == p.i2c_fast);
        res &= (gyro_calib == p.gyro_calib);
        res &= (frame_imu_pos == p.frame_imu_pos);
        res &= Arrays.equals(rcCmd, p.rcCmd);
        res &= Arrays.equals(menuCmd, p.menuCmd);
        res &= Arrays.equals(followOffset_f, p.followOffset_f);
        res &= (bat_threshold_alarm == p.bat_threshold_alarm);
        res &= (bat_threshold_motors == p.bat_threshold_motors);
        res &= (bat_comp_ref == p.bat_comp_ref);
        res &= (beeper_modes == p.beeper_modes);
        res &= Arrays.equals(manual_set_time, p.manual_set_time);
        res &= Arrays.equals(motor_heating_factor, p.motor_heating_factor);
        res &= Arrays.equals(motor_cooling_factor, p.motor_cooling_factor);
        res &= Arrays.equals(encoder_offset, p.encoder_offset);
        res &= Arrays.equals(encoder_fld_offset, p.encoder_fld_offset);
        res &= Arrays.equals(encoder_types, p.encoder_types);
        res &= Arrays.equals(encoder_cfgs, p.encoder_cfgs);
        res &= Arrays.equals(encoder_cfg_ext, p.encoder_cfg_ext);
        res &= Arrays.equals(encoder_mag_link, p.encoder_mag_link);
        res &= Arrays.equals(motor_mag_link, p.motor_mag_link);
        res &= Arrays.equals(adj_vars_trigger, p.adj_vars_trigger);
        res &= Arrays.equals(adj_vars_analog, p.adj_vars_analog);
        res &= Arrays.equals(motor_gear, p.motor_gear);
        res &= Arrays.equals(frame_cam_angle_min, p.frame_cam_angle_min);
        res &= Arrays.equals(frame_cam_angle_max, p.frame_cam_angle_max);
        res &= (beeper_volume == p.beeper_volume);
        // Options and settings
        res &= (magDeclination == p.magDeclination);
        // Order of axes definition
        res &= (orderOfAxes == p.orderOfAxes);
        // MavLink related
        res &= Arrays.equals(mavlink_src, p.mavlink_src);
        res &= Arrays.equals(mavlink_sys_id, p.mavlink_sys_id);
        res &= Arrays.equals(mavlink_comp_id, p.mavlink_comp_id);
        res &= Arrays.equals(mavlink_flags, p.mavlink_flags);

        res &= frame_imu_lpf_freq == p.frame_imu_lpf_freq;
        res &= auto_pid_cfg == p.auto_pid_cfg;
        res &= auto_pid_precision == p.auto_pid_precision;
        res &= auto_pid_momentum == p.auto_pid_momentum;

        res &= Arrays.equals(invert, p.invert);
        res &= Arrays.equals(poles, p.poles);
        res &= general_flags1 == p.general_flags1;
        res &= general_flags2 == p.general_flags2;

        res &= auto_speed == p.auto_speed;
        res &= auto_acc_limit == p.auto_acc_limit;
        res &= emergencyStopRestartDelay == p.emergencyStopRestartDelay;
        res &= Arrays.equals(orientation_corr, p.orientation_corr);

        res &= Arrays.equals(momentum, p.momentum);
        res &= Arrays.equals(momentum_stimulus, p.momentum_stimulus);
        res &= Arrays.equals(momentum_ellipticity, p.momentum_ellipticity);

        res &= outer_motor_tilt == p.outer_motor_tilt;
        res &= middle_motor_tilt == p.middle_motor_tilt;

        res &= Arrays.equals(startup_action_src, p.startup_action_src);
        res &= Arrays.equals(startup_action_thr, p.startup_action_thr);
        res &= Arrays.equals(startup_action, p.startup_action);

        // Null-safe map comparison: the maps are equal when both are null, or when this map is
        // non-null and equals p's map.
        res &= (CAN_device_id_map == null && p.CAN_device_id_map == null)
                || (CAN_device_id_map != null && CAN_device_id_map.equals(p.CAN_device_id_map));

        res &= Arrays.equals(CAN_Drv_soft_params, p.CAN_Drv_soft_params);

        res &= Arrays.equals(force_position, p.force_position);
        res &= Arrays.equals(step_signal_cfg, p.step_signal_cfg);
        res &= Arrays.equals(rc_input_calib, p.rc_input_calib);

        res &= parking_cfg == p.parking_cfg;
        res &= ext_led_pin == p.ext_led_pin;
        res &= ext_buzzer_pin == p.ext_buzzer_pin;

        res &= interrupt_cfg == p.interrupt_cfg;

        res &= overload_time == p.overload_time;

        res &= rc_serial_speed == p.rc_serial_speed;
        res &= uart2_speed == p.uart2_speed;

        res &= Arrays.equals(motor_res, p.motor_res);

        res &= current_limit == p.current_limit;

        res &= motor4.equals(p.motor4);
        res &= extIMU.equals(p.extIMU);

        res &= Arrays.equals(limit_width, p.limit_width);

        res &= Arrays.equals(custom_tunes, p.custom_tunes);

        res &= improve_mid_mot_pos == p.improve_mid_mot_pos;
        res &= Arrays.equals(extra_btn_cfg, p.extra_btn_cfg);

        res &= Arrays.equals(reaction_drv_id, p.reaction_drv_id);

        res &= overcurrent_protection == p.overcurrent_protection;
        res &= power_on_delay == p.power_on_delay;
        res &= power_off_delay == p.power_off_delay;
        res &= power_on_limiter == p.power_on_limiter;

        res &= Arrays.equals(power_control_reserved, p.power_control_reserved);

        res &= ext_sens_type == p.ext_sens_type;

        res &= general_flags3 == p.general_flags3;

        // Same null-safe pattern as for CAN_device_id_map, with the two cases written in the other
        // order.
        res &= (serial_link_cfg != null && serial_link_cfg.equals(p.serial_link_cfg))
                || (serial_link_cfg == null && p.serial_link_cfg == null);

        res &= Arrays.equals(imu_model, p.imu_model);
        res &= Arrays.equals(retracted_angle, p.retracted_angle);

        res &= geometry_cfg.equals(p.geometry_cfg);

        res &= Arrays.equals(ext_motor_drv_id, p.ext_motor_drv_id);
        res &= Arrays.equals(imu_angle_corr, p.imu_angle_corr);
        res &= Arrays.equals(can_imu_servo_out, p.can_imu_servo_out);
        
        return res;
    }

    /**
     * Turns a signed axis code into an axisMapNames index: codes 1..3 give 0..2, and -1..-3 give
     * 3..5. Out-of-range codes are clamped, so 5 gives 2 and -5 gives 5. A code of 0 also gives 2,
     * which is why axisMapToString tests for 0 first.
     */
    public static int axisMapToIndex(int val) {
        return val > 0 ? (Math.min(val - 1, 2)) : (Math.min(2 - val, 5));
    }

    /**
     * Inverse of axisMapToIndex on 0..5: index 1 gives code 2, and index 4 gives 2 - 4 = -2.
     */
    public static int axisIndexToMap(int index) {
        return index > 2 ? 2 - index : index + 1;
    }

    public static String axisMapToString(int val) {
        return val != 0 ? axisMapNames[axisMapToIndex(val)] : "?";
    }

    /**
     * Relies on ENC_EXTRA_CFG being sorted in ascending order; ids not in it, including 0, give
     * false.
     */
    public static boolean encoder_has_cfg(int type) {
        return Arrays.binarySearch(ENC_EXTRA_CFG, type) >= 0;
    }

    /**
     * True for the four ids 8 to 11.
     */
    public static boolean is_encoder_i2c_drv(int type) {
        return type >= ENC_TYPE_I2C_DRV1 && type <= ENC_TYPE_I2C_DRV4;
    }

    /**
     * Decides from static BoardInfo state whether an encoder type can be selected for the main
     * controller. -1 and 0 are always accepted. With board feature 4L, a type passes when it is at
     * or below the bound of any satisfied firmware check, and types in ENC_EXTENDED_FAMILY are
     * then rejected unless feature 32768L is also present. Otherwise, a board with a yaw encoder
     * accepts a listed set, and any other board rejects every type.
     */
    public static boolean is_encoder_supported_by_main_ctrl(int type) {
        boolean res = false;
        if (type == -1 || type == 0) {
            res = true;
        } else if (BoardInfo.hasBoardFeature(4L)) {
            // For example, when checkMinBaseFirmwareVer(2692) holds but
            // checkMinBaseFirmwareVer(2701) does not, the largest passing bound is ENC_TYPE_ICMU
            // (42). Type 42 passes these comparisons and 44 does not, but 42 is then rejected
            // anyway when feature 32768L is absent, because it is in ENC_EXTENDED_FAMILY.
            res = (BoardInfo.checkMinBaseFirmwareVer(2672) && type <= ENC_TYPE_AM4096_I2C)
                    || (BoardInfo.checkMinBaseFirmwareVer(2612) && type <= ENC_TYPE_AS5600_I2C)
                    || (BoardInfo.checkMinBaseFirmwareVer(2616) && type <= ENC_TYPE_RLS_ORBIS_PWM_549)
                    || (BoardInfo.checkMinBaseFirmwareVer(2672) && type <= ENC_TYPE_AM4096_I2C)
                    || (BoardInfo.checkMinBaseFirmwareVer(2680) && type <= ENC_TYPE_TLE5012B_SPI)
                    || (BoardInfo.checkMinBaseFirmwareVer(2681) && type <= ENC_TYPE_TLE5012B_PWM)
                    || (BoardInfo.checkMinBaseFirmwareVer(2682) && type <= ENC_TYPE_A1335_I2C)
                    || (BoardInfo.checkMinBaseFirmwareVer(2685) && type <= ENC_TYPE_MA730_PWM)
                    || (BoardInfo.checkMinBaseFirmwareVer(2692) && type <= ENC_TYPE_ICMU)
                    || (BoardInfo.checkMinBaseFirmwareVer(2701) && type <= ENC_TYPE_AMT222)
                    || (BoardInfo.checkMinBaseFirmwareVer(2703) && type <= ENC_TYPE_NETZER_VLX60)
                    || (BoardInfo.checkMinBaseFirmwareVer(2707) && type <= ENC_TYPE_AS5600L_I2C)
                    || (BoardInfo.checkMinBaseFirmwareVer(2730) && type <= ENC_TYPE_BISS_C_GENERAL);
            // extended family encoders need an additional board feature
            if (!BoardInfo.hasBoardFeature(32768L) && Arrays.binarySearch(ENC_EXTENDED_FAMILY, type) >= 0) {
                res = false;
            }
        } else if (BoardInfo.hasYawEncoder()) {
            // If this check fails, only ENC_TYPE_ANALOG is accepted.
            if (BoardInfo.checkMinBaseFirmwareVer(2588))
                res = (type == ENC_TYPE_ANALOG
                        || type == ENC_TYPE_AS5048B
                        || type == ENC_TYPE_AS5048_PWM
                        || type == ENC_TYPE_MA3_10BIT
                        || type == ENC_TYPE_MA3_12BIT
                        || type == ENC_TYPE_AS5600_PWM
                        || type == ENC_TYPE_AS5600_I2C
                        || (BoardInfo.checkMinBaseFirmwareVer(2612) && type == ENC_TYPE_RLS_ORBIS_PWM_549)
                        || (BoardInfo.checkMinBaseFirmwareVer(2672) && type == ENC_TYPE_AM4096_I2C)
                        || (BoardInfo.checkMinBaseFirmwareVer(2681) && type == ENC_TYPE_TLE5012B_PWM)
                        || (BoardInfo.checkMinBaseFirmwareVer(2682) && type == ENC_TYPE_A1335_I2C)
                        || (BoardInfo.checkMinBaseFirmwareVer(2685) && type == ENC_TYPE_MA730_PWM)
                        || (BoardInfo.checkMinBaseFirmwareVer(2707) && type == ENC_TYPE_AS5600L_I2C)
                );
            else
                res = (type == ENC_TYPE_ANALOG);
        }
        return res;
    }

    /**
     * An out-of-range id leaves every profile unchanged.
     */
    public void setProfileName(int profileId, String name) {
        if (profileId >= 0 && profileId < profiles.length) {
            profiles[profileId].profileName = name;
        }
    }

    /**
     * Clears every bit of bitMask in var, then sets them all again if state is true. For example,
     * var 0b1010 with mask 0b0010 and state false gives 0b1000; with state true it stays 0b1010.
     */
    public static int updateBit(int var, int bitMask, boolean state) {
        return (var & ~bitMask) | (state ? bitMask : 0);
    }

    /**
     * Same operation on long values, for masks that need more than 32 bits.
     */
    public static long updateBitL(long var, long bitMask, boolean state) {
        return (var & ~bitMask) | (state ? bitMask : 0);
    }

    /**
     * Upgrades settings saved for an older firmware. Each step runs when old_ver is below its
     * threshold, so a very old value passes through every step. The first three steps run inside
     * the per-axis loop, and the flag and frequency step there simply repeats the same assignment
     * for each axis.
     */
    public void onFirmwareVersionChange(int old_ver, int cur_ver) {
        logger.info("Loaded profile is for old firmware ver=" + old_ver);
        for (int axis = 0; axis < 3; axis++) {
            if (old_ver < 2587) {
                motor_mag_link[axis] = encoder_mag_link[axis] * 100;
            }
            if (old_ver < 2591) {
                general_flags1 |= FLAG1_FRAME_IMU_FF;
                frame_imu_lpf_freq = 10;
            }
            // Camera range is the encoder limit times 3, so a limit of 30 gives 90;
            // onAppVersionChange applies the same conversion for old app files.
            if (old_ver < 2610) {
                // normalize camera range
                frame_cam_angle_min[axis] = encoder_limit_min[axis] * 3;
                frame_cam_angle_max[axis] = encoder_limit_max[axis] * 3;
            }
        }
        // For each mavlink index with a non-zero source, sets extIMU to type 1 + index and
        // orientation 5, and picks the position from two general_flags2 bits. Both bits set gives
        // FC_POS_MAIN_IMU, only FC_BELOW_OUTER gives FC_POS_BELOW_OUTER, only FC_BELOW_MIDDLE
        // gives FC_POS_BELOW_MIDDLE, and neither gives FC_POS_ABOVE_OUTER. When both sources are
        // non-zero, index 1 wins because it is handled last.
        if (old_ver < 2664) {
            for (int i = 0; i < 2; i++) {
                if (mavlink_src[i] != 0) {
                    extIMU.type = 1 + i;
                    extIMU.orientation = 5;
                    if ((general_flags2 & BoardParams.FLAG2_FC_BELOW_OUTER) > 0) {
                        if ((general_flags2 & BoardParams.FLAG2_FC_BELOW_MIDDLE) > 0) {
                            extIMU.position = FC_POS_MAIN_IMU;
                        } else {
                            extIMU.position = FC_POS_BELOW_OUTER;
                        }
                    } else if ((general_flags2 & BoardParams.FLAG2_FC_BELOW_MIDDLE) > 0) {
                        extIMU.position = FC_POS_BELOW_MIDDLE;
                    } else {
                        extIMU.position = FC_POS_ABOVE_OUTER;
                    }
                }
            }
        }
        if (old_ver < 2720) {
            general_flags3 |= BoardParams.FLAG3_TRIPOD_MODE_GYRO_ONLINE_CALIB; // enable online gyro calibration in tripod mode by default
            tripod_mode_auto_threshold = 20;
        }
    }

    /**
     * Upgrades settings loaded from a file written by an older app version, checking each step
     * against old_ver. The current profile is looked up once and used only when curProfile is a
     * valid index. The first step also needs board info with boardVer 30 or 31 and feature 4L. The
     * CAN driver soft params run their own migration on every call, whatever old_ver is.
     */
    public void onAppVersionChange(int old_ver) {
        logger.info("Loaded profile is for old GUI ver=" + old_ver);
        BoardInfo boardInfo = BoardInfo.getBoardInfo();
        BoardProfile cur_p = null;
        if (profiles != null && curProfile >= 0 && curProfile < profiles.length) {
            cur_p = profiles[curProfile];
        }
        if (old_ver < 2598 && boardInfo != null && (boardInfo.boardVer == 30 || boardInfo.boardVer == 31) && boardInfo._hasBoardFeature(4L)) {
            general_flags1 |= BoardParams.FLAG1_SWAP_RC_SERIAL_UART_B;
        }
        // Moves the deprecated per-profile poles and invert into the board-wide fields, taking
        // them from the current profile only.
        if (old_ver < 2602 && cur_p != null) {
            poles = Arrays.copyOf(cur_p.poles_deprecated, cur_p.poles_deprecated.length);
            invert = Arrays.copyOf(cur_p.invert_deprecated, cur_p.invert_deprecated.length);
        }
        if (old_ver < 2610) {
            // normalize camera range
            for (int axis = 0; axis < 3; axis++) {
                frame_cam_angle_min[axis] = encoder_limit_min[axis] * 3;
                frame_cam_angle_max[axis] = encoder_limit_max[axis] * 3;
            }
        }
        // Seeds the float offsets from the integer ones, so 12 becomes 12.0.
        if (old_ver < 2700) {
            for (int i = 0; i < 3; i++)
                followOffset_f[i] = followOffset[i];
        }

        if (old_ver < 2732 && CAN_device_id_map != null) {
            // older files may hold plain Integer values in the map
            LinkedHashMap<String, CANDeviceScanInfo> tmp = new LinkedHashMap<String, CANDeviceScanInfo>(CAN_device_id_map.size());
            // Rebuilds the map in the same key order. Integer values are wrapped in a new
            // CANDeviceScanInfo, existing CANDeviceScanInfo values are kept, and any other value
            // is logged and dropped. Generic type arguments are erased at runtime, so a map
            // declared for CANDeviceScanInfo can still hold Integer objects.
            for (Map.Entry<String, CANDeviceScanInfo> entry : CAN_device_id_map.entrySet()) {
                Object val = entry.getValue();
                if (val.getClass() == Integer.class) {
                    tmp.put(entry.getKey(), new CANDeviceScanInfo((Integer) val));
                } else if (val.getClass() == CANDeviceScanInfo.class) {
                    tmp.put(entry.getKey(), entry.getValue());
                } else {
                    logger.error("Unknown class for CAN_device_id_map entry: " + val.getClass().getName() + ", should be CANDeviceScanInfo");
                }
            }
            CAN_device_id_map = tmp;
        }

        if (CAN_Drv_soft_params != null) {
            for (CanDrvSoftParams p : CAN_Drv_soft_params) {
                p.onAppVersionChange(old_ver);
            }
        }
    }

    public void onProfileFileLoaded(int firmwareVer, int appVer) {
    }

    /**
     * Returns null for null; otherwise returns a new array of the same length that holds the same
     * element references.
     */
    public static <T> T[] copyOf(T[] list) {
        return (list != null ? Arrays.copyOf(list, list.length) : null);
    }

    /**
     * Multiplies each element in place with ordinary int arithmetic, so {1, -2, 3} times 10
     * becomes {10, -20, 30}.
     */
    public static void mult_arr(int arr[], int mult) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] *= mult;
        }
    }

    /**
     * A negative driver id makes any CAN driver output count.
     */
    public static boolean isOutputCANDrv(int axis) {
        return isOutputCANDrv(axis, -1);
    }

    /**
     * Reads the current profile's outputMap entry for axis. The driver id is the output value
     * minus 8, so an output of 10 matches drvId 2 or any negative drvId. Returns false when there
     * is no current profile.
     */
    public static boolean isOutputCANDrv(int axis, int drvId) {
        BoardProfile p = getCurProfile();
        // CAN drivers occupy output ids 8..14
        return (p != null)
                && p.outputMap[axis] >= 8
                && p.outputMap[axis] <= 14
                && (drvId < 0 || drvId == p.outputMap[axis] - 8);
    }

    /**
     * Prepares for writing a file. followOffset gets the rounded, clamped followOffset_f, so 127.6
     * rounds to 128 and clamps to 127, and -0.4 becomes 0. Each profile then runs its own
     * preparation, and exceptions from the profiles propagate to the caller.
     */
    public void onBeforeSaveFile() throws Exception {
        for (int i = 0; i < 3; i++) {
            followOffset[i] = MathUtils.constrain(Math.round(followOffset_f[i]), -127, 127);
        }
        if (profiles != null) {
            for (BoardProfile p : profiles)
                p.onBeforeSaveFile();
        }
    }

    /**
     * False both when there is no shared instance and when it was never marked as loaded.
     */
    public static boolean isLoaded() {
        return (curParams != null) && (curParams.loadedFrom != LoadedFrom.NO);
    }

    /**
     * Labels returned by getPortFunction. Callers compare results to these constants with ==,
     * which works because getPortFunction only ever assigns these same objects.
     */
    public static final String PORT_FUNC_DISABLED = "disabled";
    public static final String PORT_FUNC_SERIAL_API = "Serial API";
    public static final String PORT_FUNC_MAVLINK = "MavLink";
    public static final String PORT_FUNC_SPEKTRUM = "Spektrum";
    public static final String PORT_FUNC_SBUS = "Futaba s-bus";
    public static final String PORT_FUNC_EX_BUS = "Jeti EX Bus";
    public static final String PORT_FUNC_EXT_IMU = "External IMU";

    /**
     * The LED mode bits share values with general_flags1 bits: 0x8 equals FLAG1_BLINK_PROFILE and
     * 0x800 equals FLAG1_BLINK_BAT_LEVEL. LED_MODE_SERIAL_CONN equals the whole mask, meaning both
     * bits are set.
     */
    public static final int LED_MODE_MASK = 0x808;
    public static final int LED_MODE_CUR_PROFILE = 0x8;
    public static final int LED_MODE_BAT_LEVEL = 0x800;
    public static final int LED_MODE_SERIAL_CONN = 0x808;

    /**
     * Describes serial ports 1 to 4 from the current settings and returns null for any other
     * number. Port 1 starts as serial API, port 2 follows the current profile's rcVirtMode, and
     * ports 3 and 4 each depend on one general_flags1 bit. Only a serial API result is then
     * refined: to MavLink when either mavlink_src entry equals the port, or otherwise to external
     * IMU when extIMU sits on that port with type 3 or higher.
     */
    public String getPortFunction(int port) {
        if (port < 1 || port > 4)
            return null;

        // Indexes profiles with curProfile before looking at the port number, even for ports whose
        // function does not depend on the profile.
        BoardProfile p = profiles[curProfile];
        String func;

        if (port == 2) {
            if (p.rcVirtMode == RC_VIRT_MODE_API) {
                func = PORT_FUNC_SERIAL_API;
            } else if (p.rcVirtMode == RC_VIRT_MODE_SBUS) {
                func = PORT_FUNC_SBUS;
            } else if (p.rcVirtMode == RC_VIRT_MODE_SPEKTRUM) {
                func = PORT_FUNC_SPEKTRUM;
            } else if (p.rcVirtMode == RC_VIRT_MODE_EX_BUS) {
                func = PORT_FUNC_EX_BUS;
            } else {
                func = PORT_FUNC_DISABLED;
            }
        } else if (port == 3) {
            if ((general_flags1 & FLAG1_UART_B_SERIAL_API) == 0) {
                func = PORT_FUNC_DISABLED;
            } else {
                func = PORT_FUNC_SERIAL_API;
            }
        } else if (port == 4) {
            if ((general_flags1 & FLAG1_UART_3_SERIAL_API) == 0) {
                func = PORT_FUNC_DISABLED;
            } else {
                func = PORT_FUNC_SERIAL_API;
            }
        } else {
            func = PORT_FUNC_SERIAL_API;
        }


        // Reference comparison is enough here because func always holds one of the constants
        // above.
        if (func == PORT_FUNC_SERIAL_API) {
            if (mavlink_src[0] == port || mavlink_src[1] == port) {
                func = PORT_FUNC_MAVLINK;
            } else if (extIMU != null && extIMU.port == port && extIMU.type >= 3) {
                func = PORT_FUNC_EXT_IMU;
            }
        }

        return func;
    }

    /**
     * Builds description lines for each port in BoardInfo.getSerialPortList. A serial API port
     * contributes the route lines from the serial_link_cfg parameter (not the field of the same
     * name) when there are any. Every other case adds a single line of the form port name, dash,
     * function.
     */
    public ArrayList<String> getLocalSerialPortInfo(SerialLinkCfg serial_link_cfg) {
        ArrayList<String> info = new ArrayList<String>();
        for (Sprav s : BoardInfo.getSerialPortList()) {
            int port = s.getId();
            String func = getPortFunction(port);
            if (func == PORT_FUNC_SERIAL_API && serial_link_cfg != null) {
                ArrayList<String> portInfo = serial_link_cfg.getRouteInfo(1, SerialLinkCfg.sbgc32PortToPortNum(port));
                if (portInfo.size() > 0) {
                    info.addAll(portInfo);
                } else {
                    info.add(BoardInfo.getSerialPortName(port) + " - " + func);
                }
            } else {
                info.add(BoardInfo.getSerialPortName(port) + " - " + func);
            }
        }
        return info;
    }

    /**
     * Looks the id up in ENC_TYPE_NAMES, then in CAN_DRV_ENC_TYPE_NAMES, and otherwise returns a
     * placeholder with the number, so 99 yields <unknown id=99>. A null id also ends in the
     * placeholder, because neither map has a null key.
     */
    public static String getEncoderName(Integer id) {
        String name = ENC_TYPE_NAMES.get(id);
        if (name == null) {
            name = CAN_DRV_ENC_TYPE_NAMES.get(id);
        }
        if (name == null) {
            name = "<unknown id=" + id + ">";
        }
        return name;
    }

    /**
     * True for model 0 and for models 3 to 6 inclusive.
     */
    public static boolean is_imu_model_CAN_IMU(int model) {
        return model == 0 || (model >= 3 && model <= 6);
    }
    
    /**
     * Clears the assignment of every CAN driver soft params entry; does nothing when the array is
     * null.
     */
    public void beforeApply() {
        if (CAN_Drv_soft_params != null) {
            for (int i = 0; i < CAN_Drv_soft_params.length; ++i)
                CAN_Drv_soft_params[i].clearAssignment();
        }
    }
}
