package sbgc.object;

import sbgc.service.SerialCommand;

public class DebugVars {
    public static void parseInfo(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    public static void parse(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
