package sbgc.object;

import sbgc.service.SerialCommand;

public class BodeTest {
    public static BodeTest instance;

    public void on_stop_cmd(SerialCommand cmd) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public void parse_data(SerialCommand cmd) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }
}
