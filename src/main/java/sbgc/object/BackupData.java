package sbgc.object;

public class BackupData {
    public byte[] data;
}
