package sbgc.object;

import sbgc.service.SerialCommand;

public class RCInputCalib {
    public RCInputCalib() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void readConfig(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void writeConfig(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }
}
