/*
 * Receives each decoded command from the serial link and updates the shared model objects or the
 * UI for known ids. It then forwards the command to the response listeners registered for an id.
 * Parsing runs on the caller's thread, while UI updates are queued to the Swing event thread
 * through processCmdInUI. For confirmation (67) and error (255) replies, the listeners notified
 * are those of the command named in the payload, not those of the reply's own id. One shared
 * instance holds the listener map: add and remove lock it, and dispatch reads it without a lock.
 */
package sbgc.service;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sbgc.object.AutoPIDInfo;
import sbgc.object.BoardInfo;
import sbgc.object.BodeTest;
import sbgc.object.CanDrvRealtimeData;
import sbgc.object.DebugVars;
import sbgc.object.ErrorInfo;
import sbgc.object.RealtimeData;
import sbgc.object.VibrationTest;
import sbgc.script_parser.manager.ScriptParser;

import simplebgc_gui.SimpleBGC_GUIApp;

/**
 * @brief Dispatches incoming serial commands
 */
public class SerialCommandDispatcher implements ICommandListener {
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one listener map.
     */
    private static SerialCommandDispatcher instance = new SerialCommandDispatcher();
    
    /** Logger */
    static final Logger logger = Logger.getLogger(SerialCommandDispatcher.class.getName());
    
    /**
     * Maps a command id to its listeners. Copy-on-write lists let dispatch iterate a snapshot
     * while other threads add or remove listeners.
     */
    private final ConcurrentHashMap<Integer, CopyOnWriteArrayList<ICommandResponseListener>> listeners = new ConcurrentHashMap<Integer, CopyOnWriteArrayList<ICommandResponseListener>>();
    
    public static SerialCommandDispatcher getInstance() {
        return instance;
    }

    /**
     * Locking the map makes the lookup and the creation of a new list one step, so two threads
     * registering for the same id cannot each create a list and lose one of them. A listener added
     * twice is stored twice and called twice per command.
     */
    public void addResponseListener(ICommandResponseListener listener) {
        logger.debug("Adding listeners for cmd " + listener.getCommandId() + "..");
        
        synchronized (listeners) {
            CopyOnWriteArrayList<ICommandResponseListener> commandListeners = null;
            if (listeners.get(listener.getCommandId()) != null) {
                commandListeners = listeners.get(listener.getCommandId());
            } else {
                commandListeners = new CopyOnWriteArrayList<ICommandResponseListener>();
                listeners.put(listener.getCommandId(), commandListeners);
            }
            
            commandListeners.add(listener);
        }
    }

    /**
     * Removes one occurrence of the listener. The list stays in the map even when empty, and
     * dispatch then simply iterates nothing.
     */
    public void removeResponseListener(ICommandResponseListener listener) {
        synchronized (listeners) {
            CopyOnWriteArrayList<ICommandResponseListener> commandListeners = listeners.get(listener.getCommandId());
            if (commandListeners != null) {
                logger.debug("Removing listeners for cmd " + listener.getCommandId() + "..");
                
                commandListeners.remove(listener);
            }
        }
    }

    @Override
    public boolean serialCommandEvent(final SerialCommand cmd) {
        // The listener key starts as the command's own id and is replaced only for 67 and 255
        // replies.
        int commandIdForListener = cmd.id;
        SerialCommandProcessor.debugSerialCommand(cmd, false);

        try {
            switch (cmd.id) {
                case 20:
                case 86:
                    // Parse board info
                    BoardInfo info = BoardInfo.getBoardInfo();
                    // An 86 reply is always parsed and then triggers a request with id 20. A 20
                    // reply is parsed and shown only when board info already exists, for example
                    // after an 86 reply, so a 20 arriving before any board info is ignored.
                    if (cmd.id == 86 || info != null) {
                        info = BoardInfo.parse(cmd);
                        logger.info(info.toString());
                        if (cmd.id == 86) {
                            // Read board info again
                            SerialCommandProcessor.sendCommand(new SerialCommand(20));
                        } else {
                            processCmdInUI(cmd);
                        }
                    }
                    break;
                case 23:
                case 25:
                case 68:
                    RealtimeData.parse(cmd);
                    break;

                case 28:
                    // There is no break here: after the profile names are parsed, control falls
                    // through so command 28 is also queued to the UI, where processCmdInUI
                    // refreshes the profile names.
                    if( BoardInfo.getBoardInfo() != null )
                        BoardInfo.getBoardInfo().parseProfileNames(cmd);
                case 35:
                case 92:
                case 106:
                    // Process in UI thread
                    processCmdInUI(cmd);
                    break;

                case 21:
                case 33:
                case 62:
                case 82:
                case 104:
                    // These replies go to SerialCommandProcessor, which handles parameter reads.
                    SerialCommandProcessor.onReadParamsCmd(cmd);
                    break;

                case 67:
                    // The first payload byte is the id of the command being confirmed. It replaces
                    // the listener key, so whoever waits on that command is notified.
                    int c = cmd.readByte();
                    commandIdForListener = c; // Dispatch to appropriate listeners
                    logger.debug("Command (" + c + ") confirmed.");
                    
                    switch (c) {
                        case 22:
                        case 34:
                        case 44:
                        case 63:
                        case 87:
                        case 105:
                            // Special processing
                            SerialCommandProcessor.onWriteCmdConfirmation(c, cmd);
                            break;
                        case 47:
                        case 67:
                        case 108:
                        case 121:
                        case 137:
                            // These confirmations do nothing beyond the listener dispatch after
                            // the switch.
                            break;
                        case 59:
                        case 65:
                        case 93:
                        case 103:
                            // The action defaults to 1 when the reply has no extra byte, so a bare
                            // confirmation reports the calibration as started. Values 255, 2 and
                            // 254 select the finished, deleted and error messages, and any other
                            // value selects the generic message.
                            int action = 1;
                            if (cmd.getBytesAvailable() > 0) {
                                action = cmd.readByte();
                            }
                            if (action == 1 || action == 3) {
                                ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.sensor_calibration_started"));
                            } else if (action == 255) {
                                ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.sensor_calibration_finished"));
                            } else if (action == 2) {
                                ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.sensor_calibration_deleted"));
                            } else if (action == 254) {
                                ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.sensor_calibration_error"));
                            } else {
                                ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.command_sent"));
                            }                    
                            break;
                        case 77:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.motors_on"));
                            break;
                        case 109:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.motors_off"));
                            break;
                        case 35:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.auto_pid_started"));
                            break;
                        case 71:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.ext_gain_calibration"));
                            break;
                        case 26:
                        case 27:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.encoder_calibration"));
                            break;
                        case 80:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.poles_calibration"));
                            break;
                        // Any other confirmed id only shows the generic sent message.
                        default:
                            ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.command_sent"));
                            break;
                    }
                    break;
                case 101:
                    CanDrvRealtimeData.parse(cmd);
                    break;
                case 37:
                    BodeTest.instance.on_stop_cmd(cmd);
                    break;
                case 38:
                    BodeTest.instance.parse_data(cmd);
                    break;
                case 125:
                    VibrationTest.instance.on_stop_cmd(cmd);
                    break;
                case 126:
                    VibrationTest.instance.parse_data(cmd);
                    break;
                case 255:
                    // Retrieve the command ID causing this error
                    final int cmd_id_err = cmd.readByte();
                    commandIdForListener = cmd_id_err; // Dispatch command to the appropriate listener

                    // ErrorInfo builds the text from the rest of the reply; the same text is
                    // logged and shown in the status line.
                    final String err_info = ErrorInfo.formatCmdErrorInfo(cmd);
                    logger.error("CMD_ERROR on command id=" + cmd_id_err + " received: " + err_info);

                    ErrorInfo.updateStatus(err_info);

                    break;

                // A reconnect is started when the board reported a USB connection, or when the
                // main view's serial communication is no longer active. It runs on its own thread,
                // so this dispatch call returns at once.
                case 114:
                    // Controller does restart

                    ErrorInfo.updateStatus(SimpleBGC_GUIApp.getResourceMap().getString("status.reset"));

                    // Reconnect automatically
                    if ((BoardInfo.getBoardInfo() != null && (BoardInfo.getBoardInfo().connectionFlags & BoardInfo.CONNECTION_FLAG_USB) != 0) ||
                            (SimpleBGC_GUIApp.mainView != null && !SimpleBGC_GUIApp.mainView.isSerialCommunicationActive())) {
                        // Run reconnection in a separate thread
                        new Thread() {
                            @Override
                            public void run() {
                                ConnectThread.reconnect(3000);
                            }
                        }.start();
                    }

                    break;
                case 253:
                    DebugVars.parseInfo(cmd);
                    break;
                case 254:
                    DebugVars.parse(cmd);
                    break;
                case 58:
                    ScriptParser.parseCmdScriptDebug(cmd);
                    break;
                case 46:
                    RealtimeData.parseCmdAdjVarsState(cmd);
                    break;
                case 250:
                    RealtimeData.parseCmdMavlinkInfo(cmd);
                    break;
                case 251:
                    RealtimeData.parseCmdMavlinkDebug(cmd);
                    break;
                case 248:
                    // These two cases call the debug panel directly on the calling thread, not
                    // through processCmdInUI.
                    SimpleBGC_GUIApp.mainView.panelDebug.parseCmdDebugStr(cmd);
                    break;
                case 249:
                    SimpleBGC_GUIApp.mainView.panelDebug.parseCmdSetDebugPort(cmd);
                    break;
            }

            // Dispatch command to the appropriate listeners
            final Integer key = commandIdForListener;
            // After the switch, the listeners for the chosen key receive the command, even when
            // the switch had no case for its id.
            if (listeners.containsKey(key)) {
                CopyOnWriteArrayList<ICommandResponseListener> matchedListeners = listeners.get(key);
                if (matchedListeners != null) {
                    Iterator<ICommandResponseListener> iter = matchedListeners.iterator();
                    while (iter.hasNext()) {
                        ICommandResponseListener listener = iter.next();
                        // Locking each listener serializes its callbacks with other code that
                        // locks it. startReading rewinds the command so each listener reads the
                        // payload from the start, not from where the switch or a previous listener
                        // stopped.
                        synchronized (listener) {
                            cmd.startReading();
                            listener.onCommandReceived(cmd);
                        }
                    }
                    // True is returned whether or not any listener matched; only a caught
                    // exception leads to false.
                    return true;
                }
            }
            return true;

        } catch (IOException e) {
            logger.warn("Error dispatching command " + cmd.id + ": " + e.toString());
            // I/O errors while reading the payload are logged and recorded through ErrorInfo with
            // code 256.
            ErrorInfo.addError(256);
        } catch (Exception e) {
            // Other exceptions are printed to standard error, and dispatch returns false without
            // notifying listeners.
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Does nothing while the main view does not exist, so such commands get no UI update. The
     * command object is read later, on the event thread.
     */
    void processCmdInUI(final SerialCommand cmd) {
        if (SimpleBGC_GUIApp.mainView != null) {
            // Process command in UI thread
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only these ids have UI work; commands with other ids queued here do
                        // nothing.
                        switch (cmd.id) {
                            case 20:
                            case 86:
                                SimpleBGC_GUIApp.mainView.updateBoardInfo();
                                break;
                            case 28:
                                SimpleBGC_GUIApp.mainView.updateProfileNames();
                                break;
                            case 35:
                                // The auto-PID reply is parsed on the event thread, right before
                                // the panel is updated.
                                SimpleBGC_GUIApp.mainView.panelStabilizationSettings.updateAutoPIDInfo(AutoPIDInfo.parse(cmd));
                                break;
                            case 92:
                                SimpleBGC_GUIApp.mainView.panelStabilizationSettings.parseCoggingCalibInfo(cmd);
                                break;
                            case 106:
                                SimpleBGC_GUIApp.mainView.panelMavlink.parseExtIMUDebugInfo(cmd);
                                break;
                        }
                    } catch(Exception e) {
                        // Errors are logged and not rethrown, since no caller waits on the event
                        // thread.
                        logger.error("Failed to process serial command " + cmd.id + ": " + e.toString());
                    }
                }
            });
        }
    }
}
