package sbgc.service;

public class CommandResponseListener {
    public static boolean sendCommandAndWaitConfirm(SerialCommand cmd, int timeoutMs) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return false;
    }

    /**
     * Sends cmd and waits for a reply with the given id; null on a time-out or on an error (255)
     * for cmd.id.
     */
    public static SerialCommand sendCommandAndWaitResponse(SerialCommand cmd, int responseId, int timeoutMs) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
        return null;
    }
}
