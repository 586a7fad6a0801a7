package sbgc.service;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sbgc.object.BoardParams;
import sbgc.object.ErrorInfo;
import sbgc.utils.Settings;
import simplebgc_gui.SimpleBGC_GUIApp;
import simplebgc_gui.SimpleBGC_GUIView;

/**
 * Connects to the controller on its own thread: opens the port, asks board info, the profile names
 * and the parameters of the current profile, then shows the connected state. A failure disconnects
 * and shows the message.
 */
public class ConnectThread extends Thread {
    static final Logger logger = Logger.getLogger(ConnectThread.class.getName());

    static final int REPLY_TIMEOUT = 3000;

    private static String lastPortName = null;

    private final String portName;

    public ConnectThread(String portName) {
        super("ConnectThread");
        this.portName = portName;
    }

    @Override
    public void run() {
        lastPortName = portName;
        try {
            SerialPortService.connect(portName, Settings.get("connect.BLE", "0").equals("1"),
                    Integer.parseInt(Settings.get("tunnel.type", "0")));
            // The dispatcher asks extended board info (20) when board info (86) comes
            if (CommandResponseListener.sendCommandAndWaitResponse(new SerialCommand(86), 20, REPLY_TIMEOUT) == null)
                throw new Exception(SimpleBGC_GUIApp.getResourceMap(SimpleBGC_GUIView.class).getString("error.no_board_info"));
            if (CommandResponseListener.sendCommandAndWaitResponse(new SerialCommand(28), 28, REPLY_TIMEOUT) == null)
                logger.warn("No profile names received");
            try {
                int profile = BoardParams.getCurParams().curProfile;
                SerialCommandProcessor.readAllParams(profile);
                // The main block's reply tells the controller's current profile: read that one
                if (BoardParams.getCurParams().curProfile != profile)
                    SerialCommandProcessor.readAllParams(BoardParams.getCurParams().curProfile);
            } catch (Exception e) {
                logger.error("Reading parameters failed: " + e.toString());
                ErrorInfo.setErrorText(e.getMessage());
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    SimpleBGC_GUIView view = SimpleBGC_GUIApp.mainView;
                    view.updateProfileNames();
                    view.setConnected(true);
                }
            });
        } catch (Exception e) {
            logger.error("Connecting to " + portName + " failed: " + e.toString());
            disconnect();
            SimpleBGC_GUIApp.mainView.showErrorMessageLater(e.getMessage());
        }
    }

    /**
     * Closes the port and shows the disconnected state.
     */
    static void disconnect() {
        try {
            SerialPortService.disconnect();
        } catch (Exception e) {
            logger.error("Disconnecting failed: " + e.toString());
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                SimpleBGC_GUIApp.mainView.setConnected(false);
            }
        });
    }

    /**
     * Disconnects, waits timeoutMs and connects again to the last port.
     */
    public static void reconnect(int timeoutMs) {
        disconnect();
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            return;
        }
        if (lastPortName != null) new ConnectThread(lastPortName).run();
    }
}
