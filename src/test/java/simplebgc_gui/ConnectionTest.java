package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import sbgc.object.BoardInfo;
import sbgc.object.BoardParams;
import sbgc.service.CommandResponseListener;
import sbgc.service.DataPortMavLinkImpl;
import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandDispatcher;
import sbgc.service.SerialPortService;
import sbgc.ui.SpravComboBoxModel;
import sbgc.utils.Settings;

public class ConnectionTest {
	@After
	public void tearDown() throws Exception {
		StandInFixture.disconnect();
		Settings.set("tunnel.type", "0");
	}

	void checkConnected(SimpleBGC_GUIView view) {
		assertTrue(view.isConnected());
		assertEquals("Board: 3.6, firmware: 2.73b2", view.boardVersionLabel.getText());
		// Five profiles are listed, numbered from 1, and the first is selected.
		assertEquals(5, view.profileComboBox.getItemCount());
		assertEquals("2: Tripod", view.profileComboBox.getItemAt(1));
		assertEquals("1: Normal", view.profileComboBox.getSelectedItem());
		assertTrue(BoardInfo.hasExtPIDRange());
	}

	/**
	 * Connect over TCP shows board info and profile names; disconnect frees the port.
	 */
	@Test
	public void connectAndDisconnectOverTcp() throws Exception {
		// After disconnecting, the port is closed and the button reads "Connect" again.
		checkConnected(StandInFixture.connect());
		StandInFixture.disconnect();
		assertFalse(SerialPortService.isPortOpened());
		assertEquals("Connect", AppFixture.view().connectButton.getText());
	}

	/**
	 * Connecting reads the parameters of the controller's current profile and chooses it in
	 * the list, whatever profile the program held before.
	 */
	@Test
	public void connectReadsCurrentProfile() throws Exception {
		BoardParams expected = ParamsTransferTest.writeChanged(2);
		StandInFixture.disconnect();
		StandInFixture.standIn().curProfile = 2;
		try {
			BoardParams.setCurParams(new BoardParams());
			SimpleBGC_GUIView view = StandInFixture.connect();
			// Index 2 is shown as "3: Hand-held", and the status also numbers profiles from 1.
			assertEquals("3: Hand-held", view.profileComboBox.getSelectedItem());
			assertEquals("Parameters of profile 3 are read", AppFixture.statusText());
			assertEquals(2, BoardParams.getCurParams().curProfile);
			assertTrue(BoardParams.getCurParams().compare(expected, 2));
		} finally {
			// Profile 0 is restored, so other tests connect to the usual profile.
			StandInFixture.standIn().curProfile = 0;
		}
	}

	/**
	 * The same over UDP.
	 */
	@Test
	public void connectOverUdp() throws Exception {
		checkConnected(StandInFixture.connect(StandInFixture.PORT_UDP));
	}

	/**
	 * A serial device wired to the stand-in by socat; the baud rate chosen is applied and
	 * kept in the settings.
	 */
	@Test
	public void connectOverSerialDevice() throws Exception {
		// The device path comes from the property RXTX reads for its port list. Any old file there
		// is deleted so that the wait below ends only once socat has made the link.
		final String device = System.getProperty("gnu.io.rxtx.SerialPorts");
		new File(device).delete();
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device,
				"tcp:127.0.0.1:" + StandInFixture.standIn().getTcpPort()).start();
		try {
			// Waits up to 100 × 50 ms, about 5 s, for the link to appear.
			for (int i = 0; i < 100 && !new File(device).exists(); i++)
				Thread.sleep(50);
			final SimpleBGC_GUIView view = AppFixture.view();
			// The port list is refreshed so the new device can be selected before Connect is
			// clicked.
			SwingUtilities.invokeAndWait(() -> {
				view.updatePortList();
				view.portComboBox.setSelectedItem(device);
				view.baudComboBox.setSelectedItem("230400");
				view.connectButton.doClick();
			});
			StandInFixture.waitFor(view, true);
			checkConnected(view);
			assertEquals(230400, SerialPortService.getBaudRate());
			// The setting holds "9" for the 230400 choice, not the rate itself.
			assertEquals("9", Settings.get("latest.serial.baud"));
		} finally {
			StandInFixture.disconnect();
			Settings.set("latest.serial.baud", "0");
			socat.destroy();
		}
	}

	/**
	 * Every frame travels in MAVLink 2 TUNNEL or V2_EXTENSION messages.
	 */
	@Test
	public void connectThroughMavlinkTunnels() throws Exception {
		for (int type : new int[] {SerialPortService.TUNNEL_MAVLINK_TUNNEL, SerialPortService.TUNNEL_MAVLINK_V2_EXTENSION}) {
			StandInFixture.standIn();
			Settings.set("tunnel.type", Integer.toString(type));
			checkConnected(StandInFixture.connect());
			// Both tunnel types go through the MAVLink data port.
			assertTrue(SerialPortService.getDataPort() instanceof DataPortMavLinkImpl);
			StandInFixture.disconnect();
		}
	}

	/**
	 * An error (255) and a confirmation (67) end the waits at once; silence ends them at the time-out.
	 */
	@Test
	public void waitsForConfirmationsAndErrors() throws Exception {
		StandInFixture.connect();
		long t = System.currentTimeMillis();
		assertNull(CommandResponseListener.sendCommandAndWaitResponse(new SerialCommand(99), 98, 5000));
		assertFalse(CommandResponseListener.sendCommandAndWaitConfirm(new SerialCommand(99), 5000));
		assertTrue(System.currentTimeMillis() - t < 4000);
		StandInFixture.standIn().restartUntil = Long.MAX_VALUE; // the controller falls silent
		try {
			// With the controller silent, the 200 ms wait ends with null.
			assertNull(CommandResponseListener.sendCommandAndWaitResponse(new SerialCommand(86), 86, 200));
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					SerialCommandDispatcher.getInstance().serialCommandEvent(new SerialCommand(67, new byte[] {99}));
				}
			}.start();
			assertTrue(CommandResponseListener.sendCommandAndWaitConfirm(new SerialCommand(99), 3000));
		} finally {
			StandInFixture.standIn().restartUntil = 0;
		}
	}

	static JOptionPane optionPane() throws Exception {
		return dialogContent(JOptionPane.class);
	}

	/**
	 * What the showing dialog holds, once a dialog that holds one of this type shows.
	 */
	static <T> T dialogContent(Class<T> type) throws Exception {
		// Polls every 50 ms for up to 200 rounds, about 10 s. Only component 0 of each showing
		// dialog's content pane is checked.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && type.isInstance(((JDialog) w).getContentPane().getComponent(0)))
					return type.cast(((JDialog) w).getContentPane().getComponent(0));
		throw new AssertionError("no dialog");
	}

	static Component find(Container c, String name) {
		for (Component child : c.getComponents()) {
			// The search is depth-first in component order and returns the first match, or null if
			// none.
			Component found = name.equals(child.getName()) ? child
					: child instanceof Container ? find((Container) child, name) : null;
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * File -> Settings... saves the tunnel type, and the port names then end in
	 * " (MavLink)" with the chosen port still chosen; a UDP local port of 0 is reported when
	 * connecting.
	 */
	@Test
	public void settingsTunnelSuffixAndUdpPortError() throws Exception {
		final SimpleBGC_GUIView view = AppFixture.view();
		StandInFixture.standIn();
		String localPort = Settings.get("udp.local_port");
		// TCP is chosen first, so the test can check that the choice survives the rebuilt port
		// list.
		SwingUtilities.invokeAndWait(() -> ((SpravComboBoxModel) view.portComboBox.getModel()).setCurrent(StandInFixture.PORT_TCP));
		// invokeLater is used because the modal dialog would block invokeAndWait; optionPane()
		// finds it from the test thread.
		SwingUtilities.invokeLater(() -> view.showSettingsDialog());
		final JOptionPane settings = optionPane();
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>) find(settings, "tunnel.type")).setSelectedItem("MavLink TUNNEL");
			((JTextField) find(settings, "udp.local_port")).setText("0");
			// Setting OK as the pane's value closes the dialog as if OK were pressed.
			settings.setValue(JOptionPane.OK_OPTION);
		});
		try {
			// Waits until the first port name ends in ")", which shows the list has been rebuilt
			// with the suffix.
			for (int i = 0; i < 100 && !view.portComboBox.getItemAt(0).toString().endsWith(")"); i++)
				Thread.sleep(50);
			// The "MavLink TUNNEL" choice is saved as "10".
			assertEquals("10", Settings.get("tunnel.type"));
			for (int i = 0; i < view.portComboBox.getItemCount(); i++)
				assertTrue(view.portComboBox.getItemAt(i).toString().endsWith(" (MavLink)"));
			assertEquals("WiFi (TCP/IP) (MavLink)", view.portComboBox.getItemAt(view.portComboBox.getItemCount() - 1));
			assertEquals("WiFi (TCP/IP) (MavLink)", view.portComboBox.getSelectedItem());

			// Connecting over UDP with local port 0 opens an error dialog, which is then closed
			// with OK.
			StandInFixture.pressConnect(StandInFixture.PORT_UDP);
			JOptionPane error = optionPane();
			assertEquals("Wrong UDP port settings: Local port is not set. Go to \"File -> Settings..\" to configure.",
					error.getMessage());
			SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
		} finally {
			// The saved local port is put back, whatever the assertions did.
			Settings.set("udp.local_port", localPort);
		}
	}
}
