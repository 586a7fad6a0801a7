/*
 * Keeps what the connected controller reports about itself, with the latest report held in a
 * static current instance. parse builds a new instance from command 86 and makes it current, and
 * fills that current instance from any other command id, so an 86 must come first.
 * parseProfileNames reads the names and also pushes each into the current BoardParams. The static
 * helpers all read the current instance and answer false while none exists.
 */
package sbgc.object;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import sbgc.service.SerialCommand;

/**
 * What the connected controller tells about itself: board info (86), extended board info (20) and
 * the profile names (28). The statics answer for the current board, false when there is none.
 */
public class BoardInfo {
	public static final int STATE_FLAG_DEBUG_MODE = 1;
	public static final int CONNECTION_FLAG_USB = 1;
	public static final long BOARD_FEATURE_YAW_ENCODER = 1L << 16;
	public static final long BOARD_FEATURE_EXT_PID_RANGE = 1L << 17;

	public static final int PROFILE_NAME_LENGTH = 48;

	/**
	 * The controller's serial ports.
	 */
	private static final ArrayList<Sprav> SERIAL_PORTS = new ArrayList<Sprav>(Arrays.asList(
			new Sprav(1, "UART1"), new Sprav(2, "RC_SERIAL"), new Sprav(3, "UART2"), new Sprav(4, "UART3")));

	private static BoardInfo current = null;

	// 86
	public int boardVer;
	public int firmwareVer;
	public int stateFlags;
	/** bits 0..15 from board features, 16..31 from board features ext */
	public long boardFeatures;
	public int connectionFlags;
	public long firmwareExtraId;
	public int baseFirmwareVer;

	// 20
	public byte[] deviceId = new byte[9];
	public byte[] mcuId = new byte[12];
	public long eepromSize;
	public int[] scriptSlotSize = new int[5];
	public int profileSetSlots;
	public int curProfileSet;
	public int flashSize;

	// 28
	private String[] profileNames = null;

	public static BoardInfo getBoardInfo() {
		return current;
	}

	/**
	 * 86 makes a new current instance; 20 fills the current one.
	 */
	public static BoardInfo parse(SerialCommand cmd) throws IOException {
		// Any id other than 86 is read as the extended layout straight into the existing current
		// instance, which an earlier 86 must have created.
		if (cmd.id == 86) {
			BoardInfo info = new BoardInfo();
			info.boardVer = cmd.readByte();
			info.firmwareVer = cmd.readWordUnsigned();
			info.stateFlags = cmd.readByte();
			// Only the low 16 feature bits arrive here; the extended word read after
			// firmwareExtraId is shifted up by 16 and ORed in, so bit 0 of that word becomes
			// BOARD_FEATURE_YAW_ENCODER (1L << 16).
			info.boardFeatures = cmd.readWordUnsigned();
			info.connectionFlags = cmd.readByte();
			info.firmwareExtraId = cmd.readDWordUnsigned();
			info.boardFeatures |= (long) cmd.readWordUnsigned() << 16;
			cmd.skipBytes(3);
			info.baseFirmwareVer = cmd.readWordUnsigned();
			// current is replaced only after every field has been read, so a read failure leaves
			// the previous instance current.
			current = info;
		} else {
			cmd.read(current.deviceId);
			cmd.read(current.mcuId);
			current.eepromSize = cmd.readDWordUnsigned();
			cmd.readWordArrUnsigned(current.scriptSlotSize);
			current.profileSetSlots = cmd.readByte();
			current.curProfileSet = cmd.readByte();
			current.flashSize = cmd.readByte();
		}
		return current;
	}

	/**
	 * 28: the names of the profiles, 48 zero-padded bytes each.
	 */
	public void parseProfileNames(SerialCommand cmd) throws IOException {
		String[] names = new String[BoardParams.NUM_PROFILES_MAX];
		for (int i = 0; i < names.length; i++) {
			byte[] buf = cmd.readBytes(PROFILE_NAME_LENGTH);
			// The name ends at the first zero byte, or after all 48 bytes when there is none;
			// "Pan" followed by 45 zeros gives len 3.
			int len = 0;
			while (len < buf.length && buf[len] != 0)
				len++;
			names[i] = new String(buf, 0, len, StandardCharsets.UTF_8);
			// Each name is also copied into the current BoardParams as it is read, so the command
			// must carry NUM_PROFILES_MAX names of 48 bytes each.
			BoardParams.getCurParams().setProfileName(i, names[i]);
		}
		profileNames = names;
	}

	/**
	 * null until 28 is received.
	 */
	public String[] getProfileNames() {
		return profileNames;
	}

	/**
	 * True when any bit of the mask is set, so a mask of several features needs only one of them.
	 */
	public boolean _hasBoardFeature(long feature) {
		return (boardFeatures & feature) != 0;
	}

	public static boolean hasBoardFeature(long feature) {
		return current != null && current._hasBoardFeature(feature);
	}

	public static boolean checkMinBaseFirmwareVer(int ver) {
		return current != null && current.baseFirmwareVer >= ver;
	}

	public static boolean hasExtPIDRange() {
		return hasBoardFeature(BOARD_FEATURE_EXT_PID_RANGE);
	}

	public static boolean hasYawEncoder() {
		return hasBoardFeature(BOARD_FEATURE_YAW_ENCODER);
	}

	public static boolean isDebugMode() {
		return current != null && (current.stateFlags & STATE_FLAG_DEBUG_MODE) != 0;
	}

	public static ArrayList<Sprav> getSerialPortList() {
		// Returns the shared list itself, so a change made by a caller is seen by every other
		// caller.
		return SERIAL_PORTS;
	}

	public static String getSerialPortName(int port) {
		return Sprav.findInArray(SERIAL_PORTS, port);
	}

	/**
	 * Board version 36 reads "3.6".
	 */
	public String getBoardVersionText() {
		return (boardVer / 10) + "." + (boardVer % 10);
	}

	/**
	 * Firmware version 2732 reads "2.73b2"; 2730 reads "2.73".
	 */
	public static String formatFirmwareVersion(int ver) {
		// ver % 1000 / 10 gives the zero-padded minor part: 2051 gives 2, "05" and a last digit of
		// 1, so "2.05b1"; a last digit of 0 adds no beta suffix.
		return (ver / 1000) + "." + String.format("%02d", ver % 1000 / 10) + (ver % 10 != 0 ? "b" + ver % 10 : "");
	}

	@Override
	public String toString() {
		return "Board info: board ver " + getBoardVersionText() + ", firmware " + formatFirmwareVersion(firmwareVer)
				+ ", base firmware " + formatFirmwareVersion(baseFirmwareVer) + ", features 0x" + Long.toHexString(boardFeatures)
				+ ", state flags 0x" + Integer.toHexString(stateFlags) + ", connection flags 0x"
				+ Integer.toHexString(connectionFlags);
	}
}
