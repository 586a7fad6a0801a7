package sbgc.script_parser.manager;

import sbgc.service.SerialCommand;

public class ScriptParser {
    public static void parseCmdScriptDebug(SerialCommand cmd) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }
}
