package sbgc.object;

import sbgc.service.SerialCommand;

public class ShakeGeneratorCfg {
    public void readCmd(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void writeCmd(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }
}
