package sbgc.object;

import sbgc.service.SerialCommand;

public class ExtIMU {
    public ExtIMU() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void readConfig(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public void writeConfig(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public ExtIMU clone() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }

    public int type;

    public int orientation;

    public int position;

    public int port;
}
