package sbgc.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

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

	/**
	 * A backup file is one type byte, then the data; a file of another type is refused.
	 */
	public static BackupData readBackupData(int type, File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		if (bytes.length == 0 || (bytes[0] & 0xFF) != type)
			throw new IOException("Wrong backup file type: " + file.getName());
		return new BackupData(type, Arrays.copyOfRange(bytes, 1, bytes.length));
	}
}
