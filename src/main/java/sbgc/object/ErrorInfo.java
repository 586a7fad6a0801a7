package sbgc.object;

import sbgc.service.SerialCommand;

public class ErrorInfo {
    public static void setBoardError(int errorCode, int subError) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public static void setExtSensError(int err) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public static void setErrorText(String text) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public static void updateStatus(String text) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public static String formatCmdErrorInfo(SerialCommand cmd) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
        return null;
    }

    public static void addError(int code) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }
}
