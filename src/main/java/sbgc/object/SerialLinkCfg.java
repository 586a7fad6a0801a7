package sbgc.object;

import java.util.ArrayList;

public class SerialLinkCfg {
    public SerialLinkCfg clone() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }

    public static int sbgc32PortToPortNum(int port) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return 0;
    }

    public ArrayList<String> getRouteInfo(int a, int portNum) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
        return null;
    }
}
