package sbgc.object;

import sbgc.service.SerialCommand;

public class AdjVarTriggerCfg {
    public AdjVarTriggerCfg() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void readCfgCmd(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void writeCfgCmd(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }
}
