package sbgc.object;

import sbgc.service.SerialCommand;

public class CanDrvRealtimeData {
    public static void parse(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
