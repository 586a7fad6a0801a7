package sbgc.object;

import sbgc.service.SerialCommand;

public class AutoPIDInfo {
    public static AutoPIDInfo parse(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
        return null;
    }
}
