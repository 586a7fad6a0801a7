package sbgc.utils;

import java.util.List;

public class DataLogger {
    public DataLogger(String filename, boolean flag) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public void setHeader(List<String> header) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public void logData(String line) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public void finish() {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public String getLogFileName() {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
        return null;
    }

    public java.io.File getLogFile() {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
        return null;
    }
}
