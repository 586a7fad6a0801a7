package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sbgc.service.ICommandResponseListener;
import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandDispatcher;
import sbgc.service.SerialCommandProcessor;

/**
 * Messages from the controller reach the monitoring panel and the status bar;
 * a reset brings the connection back.
 */
public class MonitoringTest {
	@Before
	@After
	public void disconnect() throws Exception {
		StandInFixture.disconnect();
	}

	static SimpleBGC_GUIView dispatch(int id, byte[] payload) throws Exception {
		SimpleBGC_GUIView v = AppFixture.view();
		// The event is delivered on the test thread, and flush() then waits for the view updates.
		SerialCommandDispatcher.getInstance().serialCommandEvent(new SerialCommand(id, payload));
		flush();
		return v;
	}

	static void flush() throws Exception {
		// invokeAndWait with an empty task returns only after every task queued before it on the
		// Swing thread has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** A 25 reply in the layout RealtimeData.parse reads. */
	static byte[] realtime(int errorCode) {
		SerialCommand c = new SerialCommand(25);
		// Three axes of accelerometer and gyro words: 0, 100, 200 and 0, -200, -400.
		for (int i = 0; i < 3; i++) {
			c.writeWord(100 * i); // acc
			c.writeWord(-200 * i); // gyro
		}
		c.writeWord(0);
		c.writeWord(errorCode);
		c.writeEmptyArr(4);
		// Six RC values: -250 shows on bar 0, and the fifth value, -8500, is the one that must
		// leave rcBars[4] without data.
		c.writeWordArr(new int[] { -250, 500, 0, 100, -8500, 0 });
		int[] angles = { 1024, -2048, 4096 };
		// 1024 and -2048 show as 22.5° and -45°, a factor of 22.5/1024 degrees per unit.
		c.writeWordArr(angles);
		c.writeEmptyArr(12); // frame IMU and RC angles
		c.writeWord(900); // cycle time
		c.writeEmptyArr(3);
		// 1234 shows as 12.34 V, and the earlier 900 shows as "900 µs".
		c.writeWord(1234); // battery
		c.writeEmptyArr(6 + 33);
		c.writeWordArr(angles); // reported angles of newer firmware
		c.writeEmptyArr(22);
		return c.getPayload();
	}

	/** A realtime reply shows in the monitoring panel; RC_DATA_UNDEF shows no bar. */
	@Test
	public void realtimeReplyReachesMonitoringPanel() throws Exception {
		SimpleBGC_GUIView v = dispatch(25, realtime(0));
		assertEquals(String.format("%.2f\u00B0", 22.5f), v.angleLabels[0].getText());
		assertEquals(String.format("%.2f\u00B0", -45f), v.angleLabels[1].getText());
		assertEquals(-250f, v.rcBars[0].getData(), 0);
		assertNull(v.rcBars[4].getData());
		assertEquals(String.format("%.2f V", 12.34f), v.batteryLabel.getText());
		assertEquals("900 \u00B5s", v.cycleTimeLabel.getText());
	}

	/** The status texts of the confirmations (67), the action byte read or defaulted. */
	@Test
	public void confirmationsSetStatusTexts() throws Exception {
		// Each case pairs a confirmation payload with a status key. The first byte is the
		// confirmed command id and the optional second is the action byte; 59 alone and 59 with 7
		// give different texts.
		Object[][] cases = { { new byte[] { 59 }, "sensor_calibration_started" },
				{ new byte[] { 65, (byte) 255 }, "sensor_calibration_finished" },
				{ new byte[] { 93, 2 }, "sensor_calibration_deleted" },
				{ new byte[] { 103, (byte) 254 }, "sensor_calibration_error" },
				{ new byte[] { 59, 7 }, "command_sent" }, { new byte[] { 77 }, "motors_on" },
				{ new byte[] { 109 }, "motors_off" }, { new byte[] { 35 }, "auto_pid_started" },
				{ new byte[] { 71 }, "ext_gain_calibration" }, { new byte[] { 27 }, "encoder_calibration" },
				{ new byte[] { 80 }, "poles_calibration" }, { new byte[] { 47 }, "poles_calibration" },
				{ new byte[] { 1 }, "command_sent" } };
		for (Object[] c : cases) {
			SimpleBGC_GUIView v = dispatch(67, (byte[]) c[0]);
			// The expected text comes from the resource key "status." plus the case name.
			assertEquals(SimpleBGC_GUIApp.getResourceMap().getString("status." + c[1]), v.statusLabel.getText());
		}
	}

	@Test
	public void errorReplyReachesStatusAndListenersOfFailedId() throws Exception {
		final List<SerialCommand> got = new ArrayList<SerialCommand>();
		ICommandResponseListener l = new ICommandResponseListener() {
			public int getCommandId() {
				return 77;
			}

			public void onCommandReceived(SerialCommand cmd) {
				got.add(cmd);
			}
		};
		// The listener for id 77 is removed in the finally block, so later dispatches do not reach
		// it.
		SerialCommandDispatcher.getInstance().addResponseListener(l);
		try {
			// The payload is the failed command 77, error code 5 and data 0xAB shown in hex. The
			// listener for 77 receives the 255 command itself.
			SimpleBGC_GUIView v = dispatch(255, new byte[] { 77, 5, (byte) 0xAB });
			assertEquals("Error code 5, data: AB", v.statusLabel.getText());
			assertEquals(1, got.size());
			assertEquals(255, got.get(0).id);
		} finally {
			SerialCommandDispatcher.getInstance().removeResponseListener(l);
		}
	}

	@Test
	public void boardErrorBitsNamedAndCleared() throws Exception {
		// 0x50 sets the two bits named low battery and emergency stop. A later reply with code 0
		// removes the text.
		SimpleBGC_GUIView v = dispatch(25, realtime(0x50));
		assertTrue(v.errorLabel.getText().contains("Board error: low battery, emergency stop"));
		dispatch(25, realtime(0));
		assertFalse(v.errorLabel.getText().contains("Board error"));
	}

	@Test
	public void brokenPayloadCountedAsCommunicationError() throws Exception {
		// The current count is read first because earlier tests may have raised it. A 10-byte
		// payload is too short to parse and adds exactly one.
		Pattern p = Pattern.compile("Communication errors: (\\d+)");
		Matcher m = p.matcher(AppFixture.view().errorLabel.getText());
		int n = m.find() ? Integer.parseInt(m.group(1)) : 0;
		SimpleBGC_GUIView v = dispatch(25, new byte[10]);
		assertTrue(v.errorLabel.getText().contains("Communication errors: " + (n + 1)));
	}

	/**
	 * Polls every 20 ms, for up to 5 s, until the first angle text changes. It returns the text
	 * whether or not it changed.
	 */
	static String angleAfter(SimpleBGC_GUIView v, String old) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (v.angleLabels[0].getText().equals(old) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return v.angleLabels[0].getText();
	}

	/** While connected, the stand-in's realtime data reach the panel several times. */
	@Test
	public void standInRealtimeDataShownWhileConnected() throws Exception {
		SimpleBGC_GUIView v = StandInFixture.connect();
		// Two changes in a row show that realtime data keep arriving while connected.
		String a = angleAfter(v, v.angleLabels[0].getText());
		assertFalse(a.equals(angleAfter(v, a)));
		assertEquals(StandInFixture.standIn().cycleTimeUs + " \u00B5s", v.cycleTimeLabel.getText());
	}

	/** A reset (114) of a controller on USB shows the status and connects again. */
	@Test
	public void resetWithUsbFlagReconnects() throws Exception {
		StandInFixture.standIn().connectionFlags = 1;
		try {
			SimpleBGC_GUIView v = StandInFixture.connect();
			// After command 114 the view must first disconnect, show the reset status, and then
			// connect again.
			SerialCommandProcessor.sendCommand(new SerialCommand(114));
			StandInFixture.waitFor(v, false);
			flush();
			assertEquals(SimpleBGC_GUIApp.getResourceMap().getString("status.reset"), v.statusLabel.getText());
			StandInFixture.waitFor(v, true);
			assertTrue(v.isConnected());
		} finally {
			StandInFixture.standIn().connectionFlags = 0;
		}
	}
}
