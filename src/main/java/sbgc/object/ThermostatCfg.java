/*
 * Converts a thermostat configuration to and from a fixed 32-byte block: 30 data bytes followed by
 * a 16-bit CRC over them. pack and parse use the same field order, but pack always writes
 * FORMAT_VER_CUR, while parse keeps the stored version in format_ver.
 */
package sbgc.object;

import sbgc.service.SerialCommand;
import sbgc.utils.FileUtil;

public class ThermostatCfg {
	public static final int FLAG_ENABLED 		= 0x0001;

	public static final int FILE_ID_THERMOSTAT_CFG = 0xD01;
	public static final int EEPROM_CFG_SIZE = 32;

	public static final int FORMAT_VER_CUR		= 0x02;

	public int format_ver;
	public int temp;
	public int pid_gain;
	public int power;
	public int flags;
	public int ext_sens_type;
	public byte[] reserved = new byte[21];

	public ThermostatCfg(byte[] data) throws Exception {
		parse(data);
	}

	public byte[] pack() throws Exception {
		SerialCommand cmd = new SerialCommand(0, EEPROM_CFG_SIZE);

		cmd.writeByte(FORMAT_VER_CUR);
		cmd.writeWord(flags);
		cmd.writeByte(power);
		cmd.writeByte(temp);
		// pid_gain fills three consecutive bytes; parse reads the first of them and skips the
		// other two.
		cmd.writeByte(pid_gain);
		cmd.writeByte(pid_gain);
		cmd.writeByte(pid_gain);
		cmd.writeByte(ext_sens_type);

		cmd.write(reserved);

		int crc16 = FileUtil.crc16_sbgc32(cmd.data, 0, cmd.len);
		cmd.writeWord(crc16);

		cmd.checkFull();

		return cmd.data;
	}

	public void parse(byte[] data) throws Exception {
		SerialCommand cmd = new SerialCommand(0, data);

		format_ver = cmd.readByte();
		flags = cmd.readWordUnsigned();
		power = cmd.readByte();
		temp = cmd.readByte();
		pid_gain = cmd.readByte();
		cmd.skipBytes(2);
		ext_sens_type = cmd.readByte();

		cmd.read(reserved);

		// cmd.pos is 30 here, so the CRC covers the same bytes that pack summed before appending
		// it.
		int crc16 = FileUtil.crc16_sbgc32(cmd.data, 0, cmd.pos);
		int crc16_file = cmd.readWordUnsigned();
		if(crc16 != crc16_file)
			throw new Exception("Bad CRC (calculated " + crc16 + " != stored " + crc16_file + ")");

		cmd.checkFinished();
	}
}
