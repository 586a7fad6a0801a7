package sbgc.ui;

import sbgc.service.SerialCommand;

public class MavlinkPanel {
    public void MavlinkShowState(String commonInfo, String[] info) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    public void parseExtIMUDebugInfo(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
