package sbgc.object;

public class IMUCalib {
    public static int getCalibFileId(int type, boolean isFrameIMU) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
        return 0;
    }
}
