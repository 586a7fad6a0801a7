package sbgc.object;

/**
 * Content of a backup file: its type (the file's first byte) and the records that follow it.
 */
public class BackupData {
	public final int type;
	public final byte[] data;

	public BackupData(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}
}
