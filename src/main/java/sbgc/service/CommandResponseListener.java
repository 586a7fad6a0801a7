package sbgc.service;

public class CommandResponseListener {
    public static boolean sendCommandAndWaitConfirm(SerialCommand cmd, int timeoutMs) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }
}
