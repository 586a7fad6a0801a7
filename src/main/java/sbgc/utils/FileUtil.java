package sbgc.utils;

import java.io.File;

import sbgc.object.BackupData;

public class FileUtil {
	/**
	 * CRC16 of len bytes from offset: polynomial 0x8005, initial value 0, not reflected.
	 */
	public static int crc16_sbgc32(byte[] data, int offset, int len) {
		int crc = 0;
		for (int i = offset; i < offset + len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++)
				crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x8005) : (crc << 1);
			crc &= 0xFFFF;
		}
		return crc;
	}

	public static BackupData readBackupData(int type, File file) {
		// TODO: filled by "Restore IMU calibration, vibration test and Bode test"
		return null;
	}
}
