/*
 * Decodes realtime telemetry and several status packets from the board and hands the results to
 * the Swing UI. parse fills the spare one of two static RealtimeData buffers and then swaps it
 * into curRealtimeData, so getRealtimeData returns the last complete frame while the next one is
 * written. The other parse methods decode into local values and queue a UI update with
 * SwingUtilities.invokeLater. Angles arrive in 14-bit units, where 16384 units make a full turn,
 * and are converted to degrees.
 */
package sbgc.object;

import java.io.IOException;
import java.util.Date;

import javax.swing.SwingUtilities;

import sbgc.service.SerialCommand;

import simplebgc_gui.SimpleBGC_GUIApp;

public class RealtimeData {
	private static RealtimeData tmp1 = new RealtimeData();
	private static RealtimeData tmp2 = new RealtimeData();
	/**
	 * Points to whichever of tmp1 and tmp2 was filled last; parse writes into the other one.
	 */
	private static RealtimeData curRealtimeData = tmp1;

	//get last saved realtimeData
	public static RealtimeData getRealtimeData() {
		return curRealtimeData;
	}

	public Date regDate = null;

	public static final int RC_CHANNEL_ROLL = 0;
	public static final int RC_CHANNEL_PITCH = 1;
	public static final int RC_CHANNEL_YAW = 2;
	public static final int RC_CHANNEL_CMD = 3;
	public static final int RC_CHANNEL_FC_ROLL = 4;
	public static final int RC_CHANNEL_FC_PITCH = 5;

	public static final String[] RC_DATA_NAMES = new String[] {
			"RC_ROLL", "RC_PITCH", "RC_YAW", "RC_CMD", "EXT_FC_ROLL", "EXT_FC_PITCH" };

	public static final int RC_DATA_UNDEF = -8500;

	public static final int RC_UNDEF16 = -32768;

	public static final int RC_MIN_VAL = -500;
	public static final int RC_MAX_VAL = 500;
	public static final int RC_RANGE = (RC_MAX_VAL - RC_MIN_VAL);

	public static final int RC_MIN_VAL16 = -16384;
	public static final int RC_MAX_VAL16 = 16384;
	public static final int RC_RANGE16 = (RC_MAX_VAL16 - RC_MIN_VAL16);

	// conversion constants for 14-bit angle values
	public static final float ANGLE14_DEGREE_SCALE = 360.0f / 16384.0f;
	/**
	 * Inverse of ANGLE14_DEGREE_SCALE: 90 degrees becomes 4096 units.
	 */
	public static final float DEGREE_ANGLE14_SCALE = 1.0f / ANGLE14_DEGREE_SCALE;
	public static final float ANGLE14_RAD_SCALE = ANGLE14_DEGREE_SCALE * (float) (Math.PI / 180.0f);

	public static final float GYRO_DEG_S_SCALE = 0.06103702f;
	public static final float GYRO_RAD_S_SCALE = GYRO_DEG_S_SCALE * (float) (Math.PI / 180.0f);

	public static final int BALANCE_ERROR_MAX = 512; // max balance error value corresponding to 100%
	public static final int CALIB_MODE_BODE_TEST = 9;
	public static final long STATE_FLAG_SHAKE_GENERATOR_ENABLED = 256;

	public int[] acc = new int[3];
	public int[] gyro = new int[3];
	public int[] debug = new int[4];
	public int[] rcData = new int[] { RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF, RC_DATA_UNDEF,
			RC_DATA_UNDEF, RC_DATA_UNDEF };
	public float[] angle = new float[3];
	public float[] frameIMUAngle = new float[3]; // frame IMU orientation
	public float[] rc_angle = new float[3]; // RC angle setpoints
	public int cycleTime;
	public int i2cErrorCount; // errors count on i2c bus
	public int errorCode;
	public int subError; // extended error info
	public int comErrCnt; // communication errors count
	public int bat_val;
	public boolean isPowered;
	public boolean isDebugPort;
	public int curProfile;
	public int curIMU = 1;
	public int[] power = new int[3];
	public int current;
	public int[] magData = new int[3];
	public int[] balanceError = new int[3];
	public float[] frameCamAngle = new float[3];
	public int IMU_G_err;
	public int IMU_H_err;
	public int IMU_temp_cels;
	public int frame_IMU_temp_cels;
	public int[] motor_effective_out = new int[3];
	public int progress;
	public int calibMode;
	public int ext_sens_err;
	public long system_state_flags;

	public static void parse(SerialCommand cmd) throws IOException {

		// Picks the buffer that is not published, so readers of curRealtimeData never see a
		// half-filled frame.
		RealtimeData tmp = (tmp1 == curRealtimeData ? tmp2 : tmp1);
		synchronized (tmp) {
			tmp.regDate = new Date(cmd.timestamp);
			// A command id of 68 is treated as 0, so neither the id>=23 nor the id>=25 block is
			// read for it; other ids decide how many optional blocks the payload carries.
			final int id = cmd.id == 68 ? 0 : cmd.id;

			for (int i = 0; i < 3; i++) {
				tmp.acc[i] = cmd.readWord();
				tmp.gyro[i] = cmd.readWord();
			}

			tmp.comErrCnt = cmd.readWordUnsigned();
			tmp.errorCode = cmd.readWordUnsigned();
			tmp.subError = cmd.readByte();

			// These 3 bytes are not stored, but skipping them keeps the fixed offsets of the later
			// fields.
			cmd.skipBytes(3);
			cmd.readWordArr(tmp.rcData);

			for (int i = 0; i < 3; i++)
				tmp.angle[i] = cmd.readWord() * ANGLE14_DEGREE_SCALE;

			if (id >= 23)
				for (int i = 0; i < 3; i++)
					tmp.frameIMUAngle[i] = cmd.readWord() * ANGLE14_DEGREE_SCALE;

			for (int i = 0; i < 3; i++)
				tmp.rc_angle[i] = cmd.readWord() * ANGLE14_DEGREE_SCALE;

			tmp.cycleTime = cmd.readWord();
			tmp.i2cErrorCount = cmd.readWordUnsigned();
			cmd.skipBytes(1);

			tmp.bat_val = cmd.readWord();

			int flags = cmd.readByte();
			tmp.isPowered = (flags & 0x01) != 0;
			tmp.isDebugPort = (flags & 0x02) != 0;

			if (id >= 23)
				tmp.curIMU = cmd.readByte();

			tmp.curProfile = cmd.readByte();
			for (int i = 0; i < 3; i++)
				tmp.power[i] = cmd.readByte();

			if (id >= 25) {

				for (int i = 0; i < 3; i++)
					tmp.frameCamAngle[i] = cmd.readWord() * ANGLE14_DEGREE_SCALE;

				tmp.progress = cmd.readByte();
				cmd.readWordArr(tmp.balanceError);
				tmp.current = cmd.readWordUnsigned();
				cmd.readWordArr(tmp.magData);

				tmp.IMU_temp_cels = cmd.readByte();
				tmp.frame_IMU_temp_cels = cmd.readByte();
				tmp.IMU_G_err = cmd.readByte();
				tmp.IMU_H_err = cmd.readByte();

				for (int axis = 0; axis < 3; axis++)
					tmp.motor_effective_out[axis] = cmd.readWord();

				tmp.calibMode = cmd.readByte();
				tmp.ext_sens_err = cmd.readByte();

				// On base firmware 2720 or later, these 6 bytes hold angles that replace the ones
				// read earlier; otherwise they are skipped to keep the later fields aligned.
				if (BoardInfo.checkMinBaseFirmwareVer(2720)) {
					for (int i = 0; i < 3; i++) {
						// Actual reported angles
						tmp.angle[i] = cmd.readWord() * ANGLE14_DEGREE_SCALE;
					}
				} else {
					cmd.skipBytes(6);
				}

				tmp.system_state_flags = cmd.readDWordUnsigned();

				// Both branches consume 18 bytes (10 skipped plus 4 words, or 18 skipped), so the
				// payload length is the same with or without debug mode.
				if (BoardInfo.isDebugMode()) {
					cmd.skipBytes(10);
					cmd.readWordArr(tmp.debug);
				} else
					cmd.skipBytes(18);
			}
		}

		// Runs before the swap; if it throws, curRealtimeData keeps the previous frame.
		cmd.checkFinished();

		ErrorInfo.setBoardError(tmp.errorCode, tmp.subError);
		ErrorInfo.setExtSensError(tmp.ext_sens_err);
		// The swap comes after the error state is updated, and the UI refresh is queued only after
		// the swap, so updateRealtimeData reads this frame.
		curRealtimeData = tmp; // Complete data save
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SimpleBGC_GUIApp.mainView.updateRealtimeData();
				}
			});
		} catch (Exception e) {
		}

	}

	public static void parseCmdAdjVarsState(SerialCommand cmd) throws IOException {
		// 15 bytes is the exact size of the fields below (2+1+2+4+2+4); a shorter packet is
		// ignored and the UI is not updated.
		if (cmd.getBytesAvailable() >= 15) {
			final int triggerSignal = cmd.readWord();
			final int triggerAction = cmd.readByte();

			final int analogSignal = cmd.readWord();
			final float analogVal = cmd.readFloat();

			final int LUTsignalVal = cmd.readWord();
			final float LUTvarVal = cmd.readFloat();

			try {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						SimpleBGC_GUIApp.mainView.panelAdjVars.updateRealtimeState(triggerSignal, triggerAction, analogSignal, analogVal, LUTsignalVal, LUTvarVal);
					}
				});
			} catch (Exception e) {
			}
		}
	}

	public static void parseCmdMavlinkDebug(SerialCommand cmd) throws IOException {
		int ch = cmd.readByte();
		int flags = cmd.readByte();
		cmd.skipBytes(4);
		// Flag bit 1 marks a MAVLink v2 frame, which has two more header bytes and a 24-bit
		// message id; bit 0 selects the ".out" or ".in" label.
		boolean isV2 = (flags & 2) != 0;
		cmd.skipBytes(1);
		if (isV2) cmd.skipBytes(2);
		int seq_cnt = cmd.readByte();
		int sys_id = cmd.readByte();
		int comp_id = cmd.readByte();
		int msg_id = cmd.readByte();
		// The two extra bytes form the upper 16 bits of the id: low byte 0x10 followed by 0x02 and
		// 0x00 gives 0x0210.
		if (isV2) msg_id |= ((cmd.readByte() | (cmd.readByte() << 8)) << 8);
		byte body[] = cmd.readBytes(cmd.getBytesAvailable());
		// The channel is shown 1-based, so channel 0 with a v1 input, seq 5 and message 30 from
		// (1,1) reads "1.MAV.v1.in.5 #30 (1,1) [...]".
		final String debug_msg = (ch + 1) + ".MAV." + "v" + (isV2 ? 2 : 1) + ((flags & 0x01) > 0 ? ".out" : ".in") + "." + seq_cnt + " #" + msg_id + " (" + sys_id + "," + comp_id + ") [" + SerialCommand.dumpBytes(body, body.length) + "]";
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SimpleBGC_GUIApp.mainView.debugMessage(debug_msg);
				}
			});
		} catch (Exception e) {
		}
	}

	public static void parseCmdMavlinkInfo(SerialCommand cmd) throws IOException {
		int data_state = cmd.readByte();
		int ahrs_period = cmd.readByte();
		int pos_period = cmd.readByte();
		cmd.skipBytes(4);
		// Each stream uses two bits of data_state: the lower bit means OK, the higher bit means
		// low rate, and neither means no data. For example, 0x06 reads as AHRS low rate and GPS
		// OK. A period of 255 is shown as ">255".
		final String common_info =
				"AHRS: " + ((data_state & 0x01) > 0 ? "OK" : ((data_state & 0x02) > 0 ? "low rate" : "no")) +
						" (" + (ahrs_period == 255 ? ">255" : ahrs_period) + " ms), GPS: " + ((data_state & 0x04) > 0 ? "OK" : ((data_state & 0x08) > 0 ? "low rate" : "no")) +
						" (" + (pos_period == 255 ? ">255" : pos_period) + " ms), RC: " + ((data_state & 0x10) > 0 ? "OK" : ((data_state & 0x20) > 0 ? "low rate" : "no")) +
						", Control: " + ((data_state & 0x40) > 0 ? "OK" : ((data_state & 0x80) > 0 ? "low rate" : "no"));
		final String info[] = new String[2];
		// Two 12-byte statistics blocks follow, one for each info string.
		for (int i = 0; i < 2; i++) {
			long packets_received_cnt = cmd.readDWordUnsigned();
			int packets_dropped_cnt = cmd.readWordUnsigned();
			int parse_errors = cmd.readWordUnsigned();
			int rx_overflow = cmd.readWordUnsigned();
			int tx_overflow = cmd.readWordUnsigned();
			info[i] = String.format("Packets received: %d, lost: %d, parse errors: %d, buf.overflow: %d RX, %d TX",
					packets_received_cnt, packets_dropped_cnt, parse_errors,
					rx_overflow, tx_overflow
			);
		}
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SimpleBGC_GUIApp.mainView.panelMavlink.MavlinkShowState(common_info, info);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Conversion between 16-bit scale and standard API scale.
	 */
	public static Integer rcData16_to_API_range(int data, int neutral_point) {
		// Maps the ±16384 scale onto ±500 around neutral_point with integer division: data 8192
		// with neutral 0 gives 250, and RC_UNDEF16 gives null.
		return (data != RC_UNDEF16) ? neutral_point + (data * RC_MAX_VAL) / RC_MAX_VAL16 : null;
	}

}
