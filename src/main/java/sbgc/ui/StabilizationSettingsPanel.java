package sbgc.ui;

import sbgc.object.AutoPIDInfo;
import sbgc.service.SerialCommand;

public class StabilizationSettingsPanel {
    public void updateAutoPIDInfo(AutoPIDInfo info) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    public void parseCoggingCalibInfo(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
