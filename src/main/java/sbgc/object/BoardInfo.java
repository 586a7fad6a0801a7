package sbgc.object;

import java.util.ArrayList;
import sbgc.service.SerialCommand;

public class BoardInfo {
    public static BoardInfo getBoardInfo() {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return null;
    }

    public static BoardInfo parse(SerialCommand cmd) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return null;
    }

    public void parseProfileNames(SerialCommand cmd) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
    }

    public int connectionFlags;

    public int boardVer;

    public boolean _hasBoardFeature(long feature) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    public static boolean hasBoardFeature(long feature) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    public static boolean checkMinBaseFirmwareVer(int ver) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    public static boolean hasExtPIDRange() {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    public static boolean hasYawEncoder() {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    public static boolean isDebugMode() {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    public static ArrayList<Sprav> getSerialPortList() {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return null;
    }

    public static String getSerialPortName(int port) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return null;
    }
}
