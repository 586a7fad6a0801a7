/*
 * Builds the main window from the view's resource map and wires each menu item to a handler that
 * transfers parameters, loads or saves profile files, edits settings or runs a controller test.
 * The connect button closes the port or starts a ConnectThread; setConnected then updates the bar
 * and, through updateTabs, the tabs. A Swing timer ticks every 200 ms and, while the connected
 * flag and the serial port are both up, sends request 25 and the selected tab's requests.
 * Parameter transfers and tests run on their own threads and report through showErrorMessageLater
 * and the progress callbacks, which post their work to the Swing thread.
 */
package simplebgc_gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import sbgc.object.BoardInfo;
import sbgc.object.BoardParams;
import sbgc.object.DebugVars;
import sbgc.object.ErrorInfo;
import sbgc.object.RealtimeData;
import sbgc.object.Sprav;
import sbgc.object.VibrationTest;
import sbgc.service.ConnectThread;
import sbgc.service.RestoreIMUCalibThread;
import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandProcessor;
import sbgc.service.SerialPortService;
import sbgc.service.upgrade.IProgressListener;
import sbgc.ui.AdjVarsPanel;
import sbgc.ui.DebugPanel;
import sbgc.ui.GroupView;
import sbgc.ui.MavlinkPanel;
import sbgc.ui.RCDataPanel;
import sbgc.ui.SensorBarPanel;
import sbgc.ui.SpravComboBoxModel;
import sbgc.ui.StabilizationSettingsPanel;
import sbgc.ui.TabbedPanelBase;
import sbgc.utils.FileUtil;
import sbgc.utils.Settings;

/**
 * The application's main frame: menus, the connection bar, the tabs, the monitoring panel and the
 * status bar.
 */
public class SimpleBGC_GUIView extends FrameView implements IProgressListener {
    static final Logger logger = Logger.getLogger(SimpleBGC_GUIView.class.getName());

    /**
     * Every label, menu text and message of the view is looked up here; the window title alone
     * comes from the application's map.
     */
    final ResourceMap resourceMap;

    /**
     * The four tab panels are created in initTabs and are null before it; updateTabs decides which
     * of them the tabbed pane shows.
     */
    public AdjVarsPanel panelAdjVars;

    public MavlinkPanel panelMavlink;

    public StabilizationSettingsPanel panelStabilizationSettings;

    public DebugPanel panelDebug;

    // connection bar
    final JComboBox portComboBox = new JComboBox();
    final JComboBox baudComboBox = new JComboBox();
    final JButton connectButton = new JButton();
    /**
     * Item ids are 0-based profile indexes; the list stays empty until updateProfileNames fills
     * it.
     */
    final JComboBox profileComboBox = new JComboBox();

    /**
     * Holds only the panels that updateTabs found to have visible groups, in the order
     * stabilization, adjustable variables, MavLink, debug.
     */
    final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Laid out and filled by initMonitoring.
     */
    final JPanel monitoringPanel = new JPanel();

    // status bar
    final JLabel statusLabel = new JLabel(" ");
    final JLabel errorLabel = new JLabel(" ");
    /**
     * Filled by updateBoardInfo and blanked by setConnected(false).
     */
    final JLabel boardVersionLabel = new JLabel(" ");
    /**
     * Hidden except between onProgressStart and onProgressFinish; values are percent, 0 to 100.
     */
    final JProgressBar progressBar = new JProgressBar(0, 100);

    //----------------------------------------------------------------------------------------------
    public SimpleBGC_GUIView(SingleFrameApplication app) {
        super(app);
        // FrameView's resource map for this view class, which supplies the texts below.
        resourceMap = getResourceMap();

        // The window title comes from the application-wide resource map, not the view's.
        getFrame().setTitle(app.getContext().getResourceMap().getString("Application.title"));
        setMenuBar(createMenuBar());

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createConnectionBar(), BorderLayout.NORTH);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        monitoringPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("monitoringPanel.title")));
        mainPanel.add(monitoringPanel, BorderLayout.EAST);
        setComponent(mainPanel);
        setStatusBar(createStatusBar());

        // initTabs must run before anything calls updateTabs, which touches each panel;
        // initMonitoring goes last and starts the timer whose ticks read the selected tab.
        initConnection();
        initTabs();
        initMonitoring();
    }

    //----------------------------------------------------------------------------------------------
    private JMenuItem menuItem(JMenu menu, String name, ActionListener action) {
        // Looks up name + ".text" for the label, e.g. menuRead.text, and gives the item name as
        // its component name.
        final JMenuItem item = new JMenuItem(resourceMap.getString(name + ".text"));
        item.setName(name);
        item.addActionListener(action);
        menu.add(item);
        return item;
    }

    private JMenuBar createMenuBar() {
        final JMenuBar menuBar = new JMenuBar();

        final JMenu fileMenu = new JMenu(resourceMap.getString("fileMenu.text"));
        menuItem(fileMenu, "menuLoadProfile", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { loadProfile(); }
        });
        menuItem(fileMenu, "menuSaveProfile", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { saveProfile(); }
        });
        menuItem(fileMenu, "menuSettings", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { showSettingsDialog(); }
        });
        fileMenu.addSeparator();
        menuItem(fileMenu, "menuExit", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { getApplication().exit(); }
        });
        menuBar.add(fileMenu);

        final JMenu viewMenu = new JMenu(resourceMap.getString("viewMenu.text"));
        final JMenu viewLevelMenu = new JMenu(resourceMap.getString("menuViewLevel.text"));
        // Lets only one view level be checked at a time.
        final ButtonGroup levelGroup = new ButtonGroup();
        final String[] levels = {"menuViewLevelBasic", "menuViewLevelAdvanced", "menuViewLevelExpert"};
        // The entry's index is the view level it sets: 0 basic, 1 advanced, 2 expert.
        for (int i = 0; i < levels.length; i++) {
            // A final copy for the listener to capture, since the loop counter changes.
            final int level = i;
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem(resourceMap.getString(levels[i] + ".text"));
            item.setName(levels[i]);
            // The entry of GroupView's current level starts checked.
            item.setSelected(level == GroupView.getViewLevel());
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) { setViewLevel(level); }
            });
            levelGroup.add(item);
            viewLevelMenu.add(item);
        }
        viewMenu.add(viewLevelMenu);
        menuBar.add(viewMenu);

        final JMenu boardMenu = new JMenu(resourceMap.getString("boardMenu.text"));
        menuItem(boardMenu, "menuRead", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { readParams(); }
        });
        menuItem(boardMenu, "menuWrite", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { writeParams(); }
        });
        boardMenu.addSeparator();
        // false targets the main IMU; the next item passes true for the frame IMU.
        menuItem(boardMenu, "menuRestoreIMUCalib", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { restoreIMUCalib(false); }
        });
        menuItem(boardMenu, "menuRestoreFrameIMUCalib", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { restoreIMUCalib(true); }
        });
        menuItem(boardMenu, "menuVibrationTest", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { startVibrationTest(); }
        });
        menuItem(boardMenu, "menuStopVibrationTest", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) { stopVibrationTest(); }
        });
        menuBar.add(boardMenu);
        return menuBar;
    }

    //----------------------------------------------------------------------------------------------
    private JPanel createConnectionBar() {
        // Left-aligned row: port, baud rate, connect button, profile choice.
        final JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(new JLabel(resourceMap.getString("portLabel.text")));
        bar.add(portComboBox);
        bar.add(new JLabel(resourceMap.getString("baudLabel.text")));
        bar.add(baudComboBox);
        connectButton.setText(resourceMap.getString("connectButton.text"));
        bar.add(connectButton);
        bar.add(new JLabel(resourceMap.getString("profileLabel.text")));
        bar.add(profileComboBox);
        return bar;
    }

    //----------------------------------------------------------------------------------------------
    private JPanel createStatusBar() {
        // 10-pixel gaps between the labels and the progress bar.
        final JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        bar.add(statusLabel);
        bar.add(errorLabel);
        bar.add(boardVersionLabel);
        progressBar.setVisible(false);
        // Draws the text given to onProgressStart over the bar.
        progressBar.setStringPainted(true);
        bar.add(progressBar);
        return bar;
    }

    //----------------------------------------------------------------------------------------------
    // Connection
    //----------------------------------------------------------------------------------------------
    /**
     * Set while connected to the controller: its board info came.
     */
    private boolean connected = false;

    void initConnection() {
        updatePortList();
        // Selection starts at the baud index saved under latest.serial.baud, 0 if unset; a saved
        // value that isn't an integer makes parseInt throw during construction.
        baudComboBox.setModel(new SpravComboBoxModel(
                SpravComboBoxModel.getElementsFromArray(SerialPortService.SERIAL_BAUD_RATES_EXTENDED),
                Integer.parseInt(Settings.get("latest.serial.baud", "0"))));
        baudComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The model's current id is the baud index; it is passed to the port service and
                // saved for the next start.
                int index = ((SpravComboBoxModel) baudComboBox.getModel()).getCurrentId();
                SerialPortService.setBaudIndex(index);
                Settings.set("latest.serial.baud", Integer.toString(index));
            }
        });
        // Starts empty; updateProfileNames fills it once board info has the names.
        profileComboBox.setModel(new SpravComboBoxModel(new ArrayList<Sprav>()));
        // The bar keeps its width when the names come and the button turns into Disconnect
        profileComboBox.setPrototypeDisplayValue("0: MMMMMMMMMMMMMMMM");
        // The size is measured with the longer Disconnect text and frozen by setPreferredSize
        // before Connect is put back.
        connectButton.setText(resourceMap.getString("disconnectButton.text"));
        connectButton.setPreferredSize(connectButton.getPreferredSize());
        connectButton.setText(resourceMap.getString("connectButton.text"));
        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disconnects when either the flag or the port reports a connection, so an open
                // port without board info can be closed too; setConnected(false) runs even when
                // disconnect throws.
                if (connected || isPortConnected()) {
                    try {
                        SerialPortService.disconnect();
                    } catch (Exception ex) {
                        logger.error("Disconnecting failed: " + ex.toString());
                    }
                    setConnected(false);
                    return;
                }
                Sprav port = ((SpravComboBoxModel) portComboBox.getModel()).getCurrent();
                // With no port in the list the click does nothing.
                if (port == null) return;
                // Ids 1000 and 1001 select the UDP and TCP entries, which connect under fixed
                // names; any other entry carries its device name in the port property.
                String portName = port.getId() == 1000 ? SerialPortService.PORT_NAME_UDP
                        : port.getId() == 1001 ? SerialPortService.PORT_NAME_TCP : (String) port.getProp("port");
                // Disabled against repeated clicks until setConnected re-enables it, which it does
                // for both states.
                connectButton.setEnabled(false);
                new ConnectThread(portName).start();
            }
        });
    }

    /**
     * Serial devices, then UDP and TCP, each name with the suffix of the tunnel type set. The
     * chosen port stays chosen, carried over by its id as the names change with the tunnel type.
     */
    void updatePortList() {
        // The tunnel type saved by the settings dialog, 0 when unset, picks the suffixes.
        ArrayList<Sprav> ports = SerialPortService.getPortList(
                SerialPortService.getTunnelNames(Integer.parseInt(Settings.get("tunnel.type", "0"))));
        if (ports == null) ports = new ArrayList<Sprav>();
        SpravComboBoxModel model = new SpravComboBoxModel(ports);
        // On the first call the combo box still has Swing's default model, so there is no choice
        // to carry over.
        if (portComboBox.getModel() instanceof SpravComboBoxModel)
            model.setCurrent(((SpravComboBoxModel) portComboBox.getModel()).getCurrentId());
        // When the old id is gone, or on the first fill, the first port is chosen; with no ports
        // nothing is chosen.
        if (model.getCurrent() == null && !ports.isEmpty()) model.setCurrent(ports.get(0).getId());
        portComboBox.setModel(model);
    }

    /**
     * The profile chosen in the profile list; the current profile while the list is empty.
     */
    int getSelectedProfile() {
        SpravComboBoxModel model = (SpravComboBoxModel) profileComboBox.getModel();
        return model.getCurrent() != null ? model.getCurrentId() : BoardParams.getCurParams().curProfile;
    }

    public boolean isPortConnected() {
        return SerialPortService.isConnected();
    }

    public boolean isConnected() {
        // Needs both the flag from setConnected and an open port, so a port that closes stops the
        // timer's requests before the flag is cleared.
        return connected && isPortConnected();
    }

    /**
     * Shows the connection state in the connection bar and the tabs.
     */
    public void setConnected(boolean b) {
        connected = b;
        // The resource map gives the button the Disconnect or Connect text for the new state.
        connectButton.setText(resourceMap.getString(b ? "disconnectButton.text" : "connectButton.text"));
        // Re-enables the button that the connect click disabled; while connected the port can't be
        // changed.
        connectButton.setEnabled(true);
        portComboBox.setEnabled(!b);
        // Only cleared here; updateBoardInfo fills it.
        if (!b) boardVersionLabel.setText(" ");
        // updateTabs passes the new state to every tab and clears tabDataRequestedFor, so the
        // once-only tab data is asked again.
        updateTabs();
    }

    /**
     * True while commands go to and come from the controller.
     */
    public boolean isSerialCommunicationActive() {
        return isConnected();
    }

    public void updateBoardInfo() {
        // Expects board info to be present: a null from getBoardInfo throws here.
        BoardInfo info = BoardInfo.getBoardInfo();
        // The boardVersionLabel.text format takes two arguments: the board version text and the
        // formatted firmware version.
        boardVersionLabel.setText(resourceMap.getString("boardVersionLabel.text", info.getBoardVersionText(),
                BoardInfo.formatFirmwareVersion(info.firmwareVer)));
    }

    /**
     * Puts the profile names into the profile list. Until connected the controller's current
     * profile is chosen, later the choice stays.
     */
    public void updateProfileNames() {
        String[] names = BoardInfo.getBoardInfo().getProfileNames();
        // Without names the list is left as it is.
        if (names == null) return;
        // Once connected, getSelectedProfile keeps the user's choice through a refresh.
        int selected = connected ? getSelectedProfile() : BoardParams.getCurParams().curProfile;
        ArrayList<Sprav> list = new ArrayList<Sprav>();
        // Ids stay 0-based while the text counts from 1: index 0 named A becomes entry 1 with A in
        // the profileItem.text format.
        for (int i = 0; i < names.length; i++)
            list.add(new Sprav(i, resourceMap.getString("profileItem.text", i + 1, names[i])));
        profileComboBox.setModel(new SpravComboBoxModel(list, selected));
    }

    /**
     * File -> Settings...: the UDP and TCP addresses, the tunnel type and the MavLink component id.
     */
    void showSettingsDialog() {
        // The keys are the setting names; each field starts with the saved value.
        final String[] keys = {"udp.remote_host", "udp.remote_port", "udp.local_port", "tcp.remote_host",
                "tcp.remote_port", "tunnel.mavlink.comp_id"};
        // Paired by position with keys; only the TCP host and port have defaults.
        final String[] defaults = {"", "", "", SerialPortService.TCP_REMOTE_HOST_DEFAULT,
                SerialPortService.TCP_REMOTE_PORT_DEFAULT, ""};
        // Two columns: the label and the field of each key.
        final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        final JTextField[] fields = new JTextField[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new JTextField(Settings.get(keys[i], defaults[i]), 15);
            fields[i].setName(keys[i]);
            panel.add(new JLabel(resourceMap.getString("settings." + keys[i])));
            panel.add(fields[i]);
        }
        final ArrayList<Sprav> tunnelTypes = new ArrayList<Sprav>();
        // The ids are the tunnel type values stored under tunnel.type and read by updatePortList.
        tunnelTypes.add(new Sprav(0, resourceMap.getString("settings.tunnel.none")));
        tunnelTypes.add(new Sprav(SerialPortService.TUNNEL_MAVLINK_V2_EXTENSION, resourceMap.getString("settings.tunnel.v2_extension")));
        tunnelTypes.add(new Sprav(SerialPortService.TUNNEL_MAVLINK_TUNNEL, resourceMap.getString("settings.tunnel.tunnel")));
        // Starts at the saved tunnel type, 0 (none) when unset.
        final SpravComboBoxModel tunnelModel = new SpravComboBoxModel(tunnelTypes, Integer.parseInt(Settings.get("tunnel.type", "0")));
        final JComboBox tunnelComboBox = new JComboBox(tunnelModel);
        tunnelComboBox.setName("tunnel.type");
        panel.add(new JLabel(resourceMap.getString("settings.tunnel.type")));
        panel.add(tunnelComboBox);

        // Cancel or closing the dialog saves nothing.
        if (JOptionPane.showConfirmDialog(getFrame(), panel, resourceMap.getString("settingsDialog.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        // Fields are saved trimmed, empty ones as empty strings; each Settings.set rewrites the
        // settings file, so one OK writes it seven times.
        for (int i = 0; i < keys.length; i++)
            Settings.set(keys[i], fields[i].getText().trim());
        Settings.set("tunnel.type", Integer.toString(tunnelModel.getCurrentId()));
        // Rebuilds the port list so the port names take a changed tunnel type.
        updatePortList();
    }

    //----------------------------------------------------------------------------------------------
    // Parameters
    //----------------------------------------------------------------------------------------------
    void readParams() {
        transferParams(false);
    }

    void writeParams() {
        transferParams(true);
    }

    /**
     * Reads or writes the parameters of the chosen profile off the Swing thread; the status line
     * tells the result, an error is shown.
     */
    private void transferParams(final boolean write) {
        // Read on the Swing thread before the worker starts, so changing the profile list later
        // doesn't affect this transfer.
        final int profile = getSelectedProfile();
        new Thread("params-transfer") {
            @Override
            public void run() {
                try {
                    if (write)
                        SerialCommandProcessor.writeAllParams(profile);
                    else
                        SerialCommandProcessor.readAllParams(profile);
                } catch (Exception e) {
                    // Logged with the exception, then shown from the Swing thread; the worker
                    // thread ends.
                    logger.error("Parameters transfer failed: " + e);
                    showErrorMessageLater(e.getMessage());
                }
            }
        }.start();
    }

    void loadProfile() {
        // null means the dialog was cancelled.
        final File file = showProfileLoadDialog(resourceMap.getString("title.dialog_profile_load"), PROFILE_FILE_EXT);
        if (file == null)
            return;
        try {
            // Runs on the Swing thread. The file's profile replaces the slot chosen in the profile
            // list; the current parameters are replaced only at the end of FileUtil.loadProfile,
            // so an exception before that leaves them as they were.
            FileUtil.loadProfile(file, getSelectedProfile());
            ErrorInfo.updateStatus(resourceMap.getString("status.profile_loaded", file.getPath()));
        } catch (Exception e) {
            logger.error("Profile not loaded: " + e);
            // The exception's message goes into the error.profile_load text.
            showErrorMessage(resourceMap.getString("error.profile_load", e.getMessage()));
        }
    }

    void saveProfile() {
        // Same xml filter as the load dialog.
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(resourceMap.getString("title.dialog_profile_save"));
        fc.setFileFilter(new FileNameExtensionFilter("*." + PROFILE_FILE_EXT, PROFILE_FILE_EXT));
        if (fc.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        File file = fc.getSelectedFile();
        // the load dialog lists the files with this extension only
        if (!file.getName().toLowerCase().endsWith("." + PROFILE_FILE_EXT))
            file = new File(file.getPath() + "." + PROFILE_FILE_EXT);
        try {
            // Writes the board-wide parameters with the profile chosen in the list; an existing
            // file is overwritten.
            FileUtil.saveProfile(file, getSelectedProfile());
            ErrorInfo.updateStatus(resourceMap.getString("status.profile_saved", file.getPath()));
        } catch (Exception e) {
            logger.error("Profile not saved: " + e);
            showErrorMessage(resourceMap.getString("error.profile_save", e.getMessage()));
        }
    }

    /**
     * Used by both profile dialogs and to complete saved names.
     */
    static final String PROFILE_FILE_EXT = "xml";

    //----------------------------------------------------------------------------------------------
    // Monitoring
    //----------------------------------------------------------------------------------------------
    /**
     * Asks the realtime data and the selected tab's data this often while connected.
     */
    static final int MONITORING_PERIOD_MS = 200;

    /**
     * Roll, pitch and yaw, in that order.
     */
    final JLabel[] angleLabels = new JLabel[3];
    SensorBarPanel accBars;
    SensorBarPanel gyroBars;
    /**
     * One bar for each RC channel name of RealtimeData, in its order.
     */
    final RCDataPanel[] rcBars = new RCDataPanel[RealtimeData.RC_DATA_NAMES.length];
    final JLabel batteryLabel = new JLabel(" ");
    final JLabel cycleTimeLabel = new JLabel(" ");
    /**
     * Created and started in initMonitoring; it ticks on the Swing thread.
     */
    Timer monitoringTimer;

    void initMonitoring() {
        // Kept at the top of the panel at their preferred heights.
        final JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        monitoringPanel.setLayout(new BorderLayout());
        monitoringPanel.add(content, BorderLayout.NORTH);

        // Two columns: axis name and value.
        final JPanel angles = new JPanel(new GridLayout(0, 2, 10, 2));
        final String[] axes = {"monitoring.roll", "monitoring.pitch", "monitoring.yaw"};
        for (int i = 0; i < 3; i++) {
            angleLabels[i] = new JLabel(" ");
            angles.add(new JLabel(resourceMap.getString(axes[i])));
            angles.add(angleLabels[i]);
        }
        content.add(angles);

        // Acc: 512 units are 1 g; gyro: 16384 units are about 1000 deg/s (GYRO_DEG_S_SCALE).
        accBars = new SensorBarPanel(-512, 512, "-1g", "1g", true, true);
        gyroBars = new SensorBarPanel(-16384, 16384, "-1k", "1k", true, true);
        // The acc and gyro bars side by side.
        final JPanel sensors = new JPanel(new GridLayout(1, 2, 4, 0));
        accBars.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("monitoring.acc")));
        gyroBars.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("monitoring.gyro")));
        accBars.setPreferredSize(new Dimension(120, 140));
        gyroBars.setPreferredSize(new Dimension(120, 140));
        sensors.add(accBars);
        sensors.add(gyroBars);
        content.add(sensors);

        final JPanel rc = new JPanel(new GridLayout(0, 1, 0, 2));
        for (int i = 0; i < rcBars.length; i++) {
            // Each bar spans RealtimeData's RC range and prints whole numbers.
            rcBars[i] = new RCDataPanel(RealtimeData.RC_DATA_NAMES[i], "%.0f",
                    RealtimeData.RC_MIN_VAL, RealtimeData.RC_MAX_VAL, false);
            rcBars[i].setPreferredSize(new Dimension(240, 18));
            rc.add(rcBars[i]);
        }
        content.add(rc);

        final JPanel power = new JPanel(new GridLayout(0, 2, 10, 2));
        power.add(new JLabel(resourceMap.getString("monitoring.battery")));
        power.add(batteryLabel);
        power.add(new JLabel(resourceMap.getString("monitoring.cycleTime")));
        power.add(cycleTimeLabel);
        content.add(power);

        // The frame asks for 1000 by 700 pixels.
        getFrame().setPreferredSize(new Dimension(1000, 700));

        monitoringTimer = new Timer(MONITORING_PERIOD_MS, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Nothing is sent unless isConnected holds, so the timer idles while disconnected.
                if (isConnected()) {
                    try {
                        // Request 25 goes first; if it throws, the tab requests of this tick are
                        // skipped and the next tick tries again.
                        SerialCommandProcessor.sendCommand(new SerialCommand(25));
                        requestTabData();
                    } catch (Exception ex) {
                        // Only a warning: one failed tick leaves the timer running.
                        logger.warn("Failed to request realtime data: " + ex);
                    }
                }
            }
        });
        monitoringTimer.start();
    }

    public void setStatusText(String text) {
        // null shows a space, the text the labels start with.
        statusLabel.setText(text != null ? text : " ");
    }

    public void setErrorText(String text) {
        errorLabel.setText(text != null ? text : " ");
    }

    /**
     * Shows the last realtime data in the monitoring panel.
     */
    public void updateRealtimeData() {
        // Shared with the reply parser, so it is read only under its lock.
        final RealtimeData d = RealtimeData.getRealtimeData();
        // The parser fills this record again two replies later.
        synchronized (d) {
            // Angles print with two decimals and a degree sign, e.g. 12.5 as 12.50°.
            for (int i = 0; i < 3; i++)
                angleLabels[i].setText(String.format("%.2f\u00B0", d.angle[i]));
            // The bars get copies that later refills of the record can't change.
            accBars.drawBars(d.acc.clone());
            gyroBars.drawBars(d.gyro.clone());
            // RC_DATA_UNDEF marks a channel without a value; its bar gets null.
            for (int i = 0; i < rcBars.length; i++)
                rcBars[i].setData(d.rcData[i] != RealtimeData.RC_DATA_UNDEF
                        ? Integer.valueOf(d.rcData[i]) : (Integer) null);
            // The battery voltage comes in 0.01 V, the cycle time in microseconds.
            batteryLabel.setText(String.format("%.2f V", d.bat_val / 100.0f));
            // Printed as is, e.g. 1000 µs; the line above turns a bat_val of 1260 into 12.60 V.
            cycleTimeLabel.setText(d.cycleTime + " \u00B5s");
        }
    }

    //----------------------------------------------------------------------------------------------
    // Tabs
    //----------------------------------------------------------------------------------------------
    void initTabs() {
        // Built before the first updateTabs, which reads all four panels.
        panelStabilizationSettings = new StabilizationSettingsPanel(this);
        panelAdjVars = new AdjVarsPanel(this);
        panelMavlink = new MavlinkPanel(this);
        panelDebug = new DebugPanel(this);
        // Inserts the panels with visible groups at the current view level.
        updateTabs();
    }

    /**
     * Shows the tabs that have visible groups, lays their groups out again and tells them the
     * connection state.
     */
    void updateTabs() {
        // Remembered so the same tab stays selected after tabs are inserted or removed.
        final Component selected = tabbedPane.getSelectedComponent();
        final TabbedPanelBase[] tabs = {panelStabilizationSettings, panelAdjVars, panelMavlink, panelDebug};
        // Counts the tabs shown so far, which is where the next shown tab belongs: with the
        // adjustable-variables tab hidden, the MavLink tab goes in at 1.
        int index = 0;
        for (TabbedPanelBase tab : tabs) {
            if (tab.hasVisibleGroups()) {
                // Inserted only when absent; a tab already shown keeps its place.
                if (tabbedPane.indexOfComponent(tab) < 0)
                    tabbedPane.insertTab(tab.getTitle(), null, tab, null, index);
                // Groups are laid out again even for a tab already shown, because the view level
                // may have changed.
                tab.showGroups();
                tab.revalidate();
                tab.repaint();
                index++;
            } else if (tabbedPane.indexOfComponent(tab) >= 0) {
                tabbedPane.remove(tab);
            }
            // Every tab, shown or hidden, gets the connection state.
            tab.onConnected(isConnected());
        }
        // If the old tab was removed, the tabbed pane's own selection stays.
        if (selected != null && tabbedPane.indexOfComponent(selected) >= 0)
            tabbedPane.setSelectedComponent(selected);
        // a change of the view level or the connection asks the once-only data again
        tabDataRequestedFor = null;
    }

    /**
     * The tab selected when its once-only data (92 for the stabilization tab) was asked.
     */
    private Component tabDataRequestedFor = null;

    /**
     * Asks the controller for the data that the selected tab shows; called by the monitoring timer
     * while connected.
     */
    void requestTabData() {
        // null when no tab is shown.
        final Component tab = tabbedPane.getSelectedComponent();
        // The once-only request goes out on the first tick after the selection changes or after
        // updateTabs cleared the marker; only the stabilization tab has one.
        if (tab != tabDataRequestedFor) {
            tabDataRequestedFor = tab;
            if (tab == panelStabilizationSettings)
                sendTabRequest(92);
        }
        // These are sent on every tick while their tab is selected, so every 200 ms.
        if (tab == panelAdjVars) {
            sendTabRequest(46);
        } else if (tab == panelMavlink) {
            sendTabRequest(250);
            sendTabRequest(106);
        } else if (tab == panelDebug) {
            // 253 is asked until DebugVars knows its info, 254 after that.
            sendTabRequest(DebugVars.isInfoKnown() ? 254 : 253);
        }
    }

    private void sendTabRequest(int id) {
        // Exceptions stay here, so one failed request doesn't stop the others of this tick.
        try {
            SerialCommandProcessor.sendCommand(new SerialCommand(id));
        } catch (Exception e) {
            // Failures while disconnected are not logged.
            if (isConnected())
                logger.warn("Failed to request " + id + ": " + e);
        }
    }

    void setViewLevel(int level) {
        // updateTabs then shows or hides tabs for the new level and asks the once-only data again.
        GroupView.setViewLevel(level);
        updateTabs();
    }

    public void debugMessage(String msg) {
        // panelDebug exists only after initTabs.
        panelDebug.addLog(msg);
    }

    //----------------------------------------------------------------------------------------------
    // Controller tests
    //----------------------------------------------------------------------------------------------
    @Override
    public void onProgressStart(final String text, boolean flag) {
        // Callbacks may come from worker threads, so each posts its change to the Swing thread;
        // the bar restarts at 0 with the given text.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressBar.setString(text);
                progressBar.setValue(0);
                progressBar.setVisible(true);
            }
        });
    }

    @Override
    public void onProgressChange(final int percent) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // percent matches the bar's range, 0 to 100.
                progressBar.setValue(percent);
            }
        });
    }

    @Override
    public void onProgressFinish(boolean success) {
        // Hidden whatever the success value.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisible(false);
            }
        });
    }

    void restoreIMUCalib(boolean isFrameIMU) {
        // false for the main IMU, true for the frame IMU; this view is passed along.
        RestoreIMUCalibThread.restoreIMUCalib(isFrameIMU, this);
    }

    /**
     * Asks the sensor (1 main IMU, 2 frame IMU) and the file, then starts the test off the Swing
     * thread.
     */
    void startVibrationTest() {
        final String[] sensors = {resourceMap.getString("vibrationTest.mainIMU"), resourceMap.getString("vibrationTest.frameIMU")};
        // The two options are the main and the frame IMU; the answer is their 0-based index.
        final int choice = JOptionPane.showOptionDialog(getFrame(), resourceMap.getString("vibrationTest.sensor"),
                resourceMap.getString("vibrationTest.title"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, sensors, sensors[0]);
        // Closing the dialog returns -1 and ends here.
        if (choice < 0) {
            return;
        }
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(resourceMap.getString("vibrationTest.file"));
        if (fc.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Used as chosen; no extension is added.
        final String path = fc.getSelectedFile().getPath();
        new Thread() {
            @Override
            public void run() {
                try {
                    // choice + 1 gives sensor 1 for the main and 2 for the frame IMU; a failure to
                    // start is shown as an error.
                    VibrationTest.instance.start(choice + 1, path, SimpleBGC_GUIView.this);
                } catch (Exception e) {
                    showErrorMessageLater(e.getMessage());
                }
            }
        }.start();
    }

    void stopVibrationTest() {
        new Thread() {
            @Override
            public void run() {
                // Runs on its own thread; nothing here catches or shows an error from it.
                VibrationTest.instance.sendStopCmd();
            }
        }.start();
    }

    //----------------------------------------------------------------------------------------------
    // Dialogs
    //----------------------------------------------------------------------------------------------
    public boolean showConfirmDialog(String msg) {
        // true only for Yes; No or closing the dialog give false.
        return JOptionPane.showConfirmDialog(getFrame(), msg, getFrame().getTitle(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void showErrorMessage(String msg) {
        // Titled with the error.title text.
        showErrorMessage(msg, resourceMap.getString("error.title"));
    }

    public void showErrorMessage(String msg, String title) {
        // Modal; call it on the Swing thread, other threads use showErrorMessageLater.
        JOptionPane.showMessageDialog(getFrame(), msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * showErrorMessage on the Swing thread, for work that runs off it.
     */
    public void showErrorMessageLater(final String msg) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showErrorMessage(msg);
            }
        });
    }

    /**
     * null when cancelled.
     */
    public File showProfileLoadDialog(String title, String extension) {
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        // The filter narrows the listing only; whatever file is chosen is returned as is.
        fc.setFileFilter(new FileNameExtensionFilter("*." + extension, extension));
        return fc.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }
}
