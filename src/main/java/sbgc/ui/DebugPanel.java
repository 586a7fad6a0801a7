package sbgc.ui;

import sbgc.service.SerialCommand;

public class DebugPanel {
    public void parseCmdDebugStr(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    public void parseCmdSetDebugPort(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
