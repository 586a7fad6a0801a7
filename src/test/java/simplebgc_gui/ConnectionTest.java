package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import sbgc.object.BoardInfo;
import sbgc.service.CommandResponseListener;
import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandDispatcher;
import sbgc.service.SerialPortService;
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
		assertEquals(5, view.profileComboBox.getItemCount());
		assertEquals("2: Tripod", view.profileComboBox.getItemAt(1));
		assertEquals("1: Normal", view.profileComboBox.getSelectedItem());
		assertTrue(BoardInfo.hasExtPIDRange());
	}

	/**
	 * Jobs 4 and 8: connect over TCP shows board info and profile names; disconnect frees the port.
	 */
	@Test
	public void connectAndDisconnectOverTcp() throws Exception {
		checkConnected(StandInFixture.connect());
		StandInFixture.disconnect();
		assertFalse(SerialPortService.isPortOpened());
		assertEquals("Connect", AppFixture.view().connectButton.getText());
	}

	/**
	 * Job 5: the same over UDP.
	 */
	@Test
	public void connectOverUdp() throws Exception {
		checkConnected(StandInFixture.connect(StandInFixture.PORT_UDP));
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
}
