package sbgc.service;

import sbgc.service.upgrade.IProgressListener;

public class SerialCommandProcessor {
    public static void debugSerialCommand(SerialCommand cmd, boolean isOutgoing) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
    }

    public static void sendCommand(SerialCommand cmd) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
    }

    public static void onReadParamsCmd(SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public static void onWriteCmdConfirmation(int cmdId, SerialCommand cmd) {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    /**
     * Reads every parameter block of the profile and the adj. vars; waits for each reply.
     */
    public static void readAllParams(int profile) throws Exception {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    /**
     * Writes every parameter block of the profile and the adj. vars; waits for each confirmation.
     */
    public static void writeAllParams(int profile) throws Exception {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    public static void setDataPort(IDataPort port) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
    }

    public static void writeFile(int fileId, byte[] data, IProgressListener l) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    public static void waitForReset(IProgressListener l) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }
}
