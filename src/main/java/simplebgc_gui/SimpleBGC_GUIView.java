package simplebgc_gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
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
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import sbgc.object.BoardInfo;
import sbgc.object.BoardParams;
import sbgc.object.Sprav;
import sbgc.service.ConnectThread;
import sbgc.service.SerialPortService;
import sbgc.ui.AdjVarsPanel;
import sbgc.ui.DebugPanel;
import sbgc.ui.GroupView;
import sbgc.ui.MavlinkPanel;
import sbgc.service.upgrade.IProgressListener;
import sbgc.ui.SpravComboBoxModel;
import sbgc.ui.StabilizationSettingsPanel;
import sbgc.utils.Settings;

/**
 * The application's main frame: menus, the connection bar, the tabs, the monitoring panel and the
 * status bar.
 */
public class SimpleBGC_GUIView extends FrameView implements IProgressListener {
    static final Logger logger = Logger.getLogger(SimpleBGC_GUIView.class.getName());

    final ResourceMap resourceMap;

    public AdjVarsPanel panelAdjVars;

    public MavlinkPanel panelMavlink;

    public StabilizationSettingsPanel panelStabilizationSettings;

    public DebugPanel panelDebug;

    // connection bar
    final JComboBox portComboBox = new JComboBox();
    final JComboBox baudComboBox = new JComboBox();
    final JButton connectButton = new JButton();
    final JComboBox profileComboBox = new JComboBox();

    final JTabbedPane tabbedPane = new JTabbedPane();
    final JPanel monitoringPanel = new JPanel();

    // status bar
    final JLabel statusLabel = new JLabel(" ");
    final JLabel errorLabel = new JLabel(" ");
    final JLabel boardVersionLabel = new JLabel(" ");
    final JProgressBar progressBar = new JProgressBar(0, 100);

    //----------------------------------------------------------------------------------------------
    public SimpleBGC_GUIView(SingleFrameApplication app) {
        super(app);
        resourceMap = getResourceMap();

        getFrame().setTitle(app.getContext().getResourceMap().getString("Application.title"));
        setMenuBar(createMenuBar());

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createConnectionBar(), BorderLayout.NORTH);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        monitoringPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("monitoringPanel.title")));
        mainPanel.add(monitoringPanel, BorderLayout.EAST);
        setComponent(mainPanel);
        setStatusBar(createStatusBar());

        initConnection();
        initTabs();
        initMonitoring();
    }

    //----------------------------------------------------------------------------------------------
    private JMenuItem menuItem(JMenu menu, String name, ActionListener action) {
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
        final ButtonGroup levelGroup = new ButtonGroup();
        final String[] levels = {"menuViewLevelBasic", "menuViewLevelAdvanced", "menuViewLevelExpert"};
        for (int i = 0; i < levels.length; i++) {
            final int level = i;
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem(resourceMap.getString(levels[i] + ".text"));
            item.setName(levels[i]);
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
        final JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        bar.add(statusLabel);
        bar.add(errorLabel);
        bar.add(boardVersionLabel);
        progressBar.setVisible(false);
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
        baudComboBox.setModel(new SpravComboBoxModel(
                SpravComboBoxModel.getElementsFromArray(SerialPortService.SERIAL_BAUD_RATES_EXTENDED),
                Integer.parseInt(Settings.get("latest.serial.baud", "0"))));
        baudComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = ((SpravComboBoxModel) baudComboBox.getModel()).getCurrentId();
                SerialPortService.setBaudIndex(index);
                Settings.set("latest.serial.baud", Integer.toString(index));
            }
        });
        profileComboBox.setModel(new SpravComboBoxModel(new ArrayList<Sprav>()));
        // The bar keeps its width when the names come and the button turns into Disconnect
        profileComboBox.setPrototypeDisplayValue("0: MMMMMMMMMMMMMMMM");
        connectButton.setText(resourceMap.getString("disconnectButton.text"));
        connectButton.setPreferredSize(connectButton.getPreferredSize());
        connectButton.setText(resourceMap.getString("connectButton.text"));
        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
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
                if (port == null) return;
                String portName = port.getId() == 1000 ? SerialPortService.PORT_NAME_UDP
                        : port.getId() == 1001 ? SerialPortService.PORT_NAME_TCP : (String) port.getProp("port");
                connectButton.setEnabled(false);
                new ConnectThread(portName).start();
            }
        });
    }

    /**
     * Serial devices, then UDP and TCP, each name with the suffix of the tunnel type set.
     */
    private void updatePortList() {
        ArrayList<Sprav> ports = SerialPortService.getPortList(
                SerialPortService.getTunnelNames(Integer.parseInt(Settings.get("tunnel.type", "0"))));
        if (ports == null) ports = new ArrayList<Sprav>();
        SpravComboBoxModel model = new SpravComboBoxModel(ports, portComboBox.getModel());
        if (model.getCurrent() == null && !ports.isEmpty()) model.setCurrent(ports.get(0).getId());
        portComboBox.setModel(model);
    }

    /**
     * The profile chosen in the profile list.
     */
    int getSelectedProfile() {
        return ((SpravComboBoxModel) profileComboBox.getModel()).getCurrentId();
    }

    public boolean isPortConnected() {
        return SerialPortService.isConnected();
    }

    public boolean isConnected() {
        return connected && isPortConnected();
    }

    /**
     * Shows the connection state in the connection bar and the tabs.
     */
    public void setConnected(boolean b) {
        connected = b;
        connectButton.setText(resourceMap.getString(b ? "disconnectButton.text" : "connectButton.text"));
        connectButton.setEnabled(true);
        portComboBox.setEnabled(!b);
        if (!b) boardVersionLabel.setText(" ");
        updateTabs();
    }

    /**
     * True while commands go to and come from the controller.
     */
    public boolean isSerialCommunicationActive() {
        return isConnected();
    }

    public void updateBoardInfo() {
        BoardInfo info = BoardInfo.getBoardInfo();
        boardVersionLabel.setText(resourceMap.getString("boardVersionLabel.text", info.getBoardVersionText(),
                BoardInfo.formatFirmwareVersion(info.firmwareVer)));
    }

    /**
     * Puts the profile names into the profile list. Until connected the controller's current
     * profile is chosen, later the choice stays.
     */
    public void updateProfileNames() {
        String[] names = BoardInfo.getBoardInfo().getProfileNames();
        if (names == null) return;
        int selected = connected ? getSelectedProfile() : BoardParams.getCurParams().curProfile;
        ArrayList<Sprav> list = new ArrayList<Sprav>();
        for (int i = 0; i < names.length; i++)
            list.add(new Sprav(i, resourceMap.getString("profileItem.text", i + 1, names[i])));
        profileComboBox.setModel(new SpravComboBoxModel(list, selected));
    }

    /**
     * File -> Settings...: the UDP and TCP addresses, the tunnel type and the MavLink component id.
     */
    void showSettingsDialog() {
        final String[] keys = {"udp.remote_host", "udp.remote_port", "udp.local_port", "tcp.remote_host",
                "tcp.remote_port", "tunnel.mavlink.comp_id"};
        final String[] defaults = {"", "", "", SerialPortService.TCP_REMOTE_HOST_DEFAULT,
                SerialPortService.TCP_REMOTE_PORT_DEFAULT, ""};
        final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
        final JTextField[] fields = new JTextField[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new JTextField(Settings.get(keys[i], defaults[i]), 15);
            fields[i].setName(keys[i]);
            panel.add(new JLabel(resourceMap.getString("settings." + keys[i])));
            panel.add(fields[i]);
        }
        final ArrayList<Sprav> tunnelTypes = new ArrayList<Sprav>();
        tunnelTypes.add(new Sprav(0, resourceMap.getString("settings.tunnel.none")));
        tunnelTypes.add(new Sprav(SerialPortService.TUNNEL_MAVLINK_V2_EXTENSION, resourceMap.getString("settings.tunnel.v2_extension")));
        tunnelTypes.add(new Sprav(SerialPortService.TUNNEL_MAVLINK_TUNNEL, resourceMap.getString("settings.tunnel.tunnel")));
        final SpravComboBoxModel tunnelModel = new SpravComboBoxModel(tunnelTypes, Integer.parseInt(Settings.get("tunnel.type", "0")));
        final JComboBox tunnelComboBox = new JComboBox(tunnelModel);
        tunnelComboBox.setName("tunnel.type");
        panel.add(new JLabel(resourceMap.getString("settings.tunnel.type")));
        panel.add(tunnelComboBox);

        if (JOptionPane.showConfirmDialog(getFrame(), panel, resourceMap.getString("settingsDialog.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return;
        for (int i = 0; i < keys.length; i++)
            Settings.set(keys[i], fields[i].getText().trim());
        Settings.set("tunnel.type", Integer.toString(tunnelModel.getCurrentId()));
        updatePortList();
    }

    //----------------------------------------------------------------------------------------------
    // Parameters
    //----------------------------------------------------------------------------------------------
    void readParams() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    void writeParams() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    void loadProfile() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    void saveProfile() {
        // TODO: filled by "Parameters: the parameter classes, read and write with the controller, profile files"
    }

    //----------------------------------------------------------------------------------------------
    // Monitoring
    //----------------------------------------------------------------------------------------------
    void initMonitoring() {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public void setStatusText(String text) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public void setErrorText(String text) {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    public void updateRealtimeData() {
        // TODO: filled by "Realtime monitoring, status and errors, controller reset"
    }

    //----------------------------------------------------------------------------------------------
    // Tabs
    //----------------------------------------------------------------------------------------------
    void initTabs() {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    /**
     * Shows the tabs that have visible groups, lays their groups out again and tells them the
     * connection state.
     */
    void updateTabs() {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    /**
     * Asks the controller for the data that the selected tab shows; called by the monitoring timer
     * while connected.
     */
    void requestTabData() {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    void setViewLevel(int level) {
        GroupView.setViewLevel(level);
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    public void debugMessage(String msg) {
        // TODO: filled by "Tabs, view levels and the controller's data shown in them"
    }

    //----------------------------------------------------------------------------------------------
    // Controller tests
    //----------------------------------------------------------------------------------------------
    @Override
    public void onProgressStart(String text, boolean flag) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    @Override
    public void onProgressChange(int percent) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    @Override
    public void onProgressFinish(boolean success) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    void restoreIMUCalib(boolean isFrameIMU) {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    void startVibrationTest() {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    void stopVibrationTest() {
        // TODO: filled by "Restore IMU calibration, vibration test and Bode test"
    }

    //----------------------------------------------------------------------------------------------
    // Dialogs
    //----------------------------------------------------------------------------------------------
    public boolean showConfirmDialog(String msg) {
        return JOptionPane.showConfirmDialog(getFrame(), msg, getFrame().getTitle(),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public void showErrorMessage(String msg) {
        showErrorMessage(msg, resourceMap.getString("error.title"));
    }

    public void showErrorMessage(String msg, String title) {
        JOptionPane.showMessageDialog(getFrame(), msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * null when cancelled.
     */
    public File showProfileLoadDialog(String title, String extension) {
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(title);
        fc.setFileFilter(new FileNameExtensionFilter("*." + extension, extension));
        return fc.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
    }
}
