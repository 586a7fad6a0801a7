package simplebgc_gui;

import java.net.DatagramSocket;

import javax.swing.SwingUtilities;

import sbgc.service.SerialPortService;
import sbgc.ui.SpravComboBoxModel;
import sbgc.utils.Settings;
import stubs.BoardStandIn;

/**
 * Starts the controller stand-in once on free ports of 127.0.0.1, points the settings at it and
 * connects the program's view to it.
 */
public class StandInFixture {
	public static final int PORT_UDP = 1000, PORT_TCP = 1001;

	public static BoardStandIn standIn = null;

	public static synchronized BoardStandIn standIn() throws Exception {
		if (standIn == null) {
			DatagramSocket s = new DatagramSocket(0);
			int udpLocalPort = s.getLocalPort();
			s.close();
			standIn = BoardStandIn.start(0, 0, udpLocalPort);
			Settings.set("tcp.remote_host", "127.0.0.1");
			Settings.set("tcp.remote_port", Integer.toString(standIn.getTcpPort()));
			Settings.set("udp.remote_host", "127.0.0.1");
			Settings.set("udp.remote_port", Integer.toString(standIn.getUdpPort()));
			Settings.set("udp.local_port", Integer.toString(udpLocalPort));
			Settings.set("tunnel.type", "0");
			Settings.set("tunnel.mavlink.comp_id", "1");
		}
		return standIn;
	}

	/**
	 * Connects over TCP; returns the view once connected.
	 */
	public static SimpleBGC_GUIView connect() throws Exception {
		return connect(PORT_TCP);
	}

	/**
	 * Chooses the port (PORT_UDP, PORT_TCP) in the port list, presses Connect and waits until
	 * connected; does nothing when connected already.
	 */
	public static SimpleBGC_GUIView connect(final int portId) throws Exception {
		standIn();
		final SimpleBGC_GUIView view = AppFixture.view();
		if (view.isConnected()) return view;
		pressConnect(portId);
		waitFor(view, true);
		return view;
	}

	/**
	 * Chooses the port in the port list and presses Connect.
	 */
	public static void pressConnect(final int portId) throws Exception {
		final SimpleBGC_GUIView view = AppFixture.view();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				((SpravComboBoxModel) view.portComboBox.getModel()).setCurrent(portId);
				view.connectButton.doClick();
			}
		});
	}

	/**
	 * Presses Disconnect and waits until the port is closed.
	 */
	public static void disconnect() throws Exception {
		final SimpleBGC_GUIView view = AppFixture.view();
		if (!view.isConnected()) return;
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				view.connectButton.doClick();
			}
		});
		waitFor(view, false);
	}

	static void waitFor(SimpleBGC_GUIView view, boolean connected) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while ((view.isConnected() != connected || SerialPortService.isPortOpened() != connected)
				&& System.currentTimeMillis() < end)
			Thread.sleep(20);
	}
}
