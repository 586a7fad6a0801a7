package sbgc.service;

public class ConnectThread {
    public static void reconnect(int timeoutMs) {
        // TODO: filled by "Connection: data ports, the wire protocol, board info, the controller stand-in"
    }
}
