package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandDispatcher;
import sbgc.ui.ShowMorePanel;
import sbgc.ui.TabbedPanelBase;

/**
 * The tabs show what the controller sends; the view level picks their groups.
 */
public class TabsTest {
	@After
	public void tearDown() throws Exception {
		StandInFixture.disconnect();
	}

	static void receive(int id, int... bytes) throws Exception {
		AppFixture.view();
		final byte[] payload = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			payload[i] = (byte) bytes[i];
		SerialCommandDispatcher.getInstance().serialCommandEvent(new SerialCommand(id, payload));
		// The empty task runs only after the tasks queued before it, so updates the handler queued
		// on the event thread are done when this returns.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The texts of the labels and text areas shown under c. */
	static String text(Component c) {
		// Each label ends with "|" so texts stay apart: labels "P" and "11" read as "P|11|"; text
		// components go in unchanged.
		String s = c instanceof JLabel ? ((JLabel) c).getText() + "|"
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : "";
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (child.isVisible())
					s += text(child);
		return s;
	}

	/** Waits up to 5 s until the texts under c hold each regular expression. */
	static void waitShows(Component c, String... regex) throws Exception {
		// One deadline for all expressions, so together they get 5 s, not each.
		final long end = System.currentTimeMillis() + 5000;
		for (String r : regex) {
			final Pattern p = Pattern.compile(r);
			String[] t = {""};
			do {
				SwingUtilities.invokeAndWait(() -> t[0] = text(c));
			} while (!p.matcher(t[0]).find() && System.currentTimeMillis() < end && sleep());
			assertTrue(r + " in " + t[0], p.matcher(t[0]).find());
		}
	}

	static boolean sleep() throws InterruptedException {
		Thread.sleep(20);
		return true;
	}

	static Component log() throws Exception {
		return AppFixture.view().panelDebug.getGroups()[1];
	}

	/** Connects to the stand-in, selects the tab and asks its data as the monitoring timer does. */
	static void request(TabbedPanelBase tab) throws Exception {
		final SimpleBGC_GUIView view = StandInFixture.connect();
		SwingUtilities.invokeAndWait(() -> {
			view.tabbedPane.setSelectedComponent(tab);
			view.requestTabData();
		});
	}

	/** Chooses View -> View level -> Basic (0) or Advanced (1) as a user does. */
	static void viewLevel(int item) throws Exception {
		final JMenu levels = (JMenu) AppFixture.view().getFrame().getJMenuBar().getMenu(1).getItem(0);
		SwingUtilities.invokeAndWait(() -> levels.getItem(item).doClick());
	}

	@Test
	public void autoTuningShowsGainsAndProgress() throws Exception {
		receive(35, 42, 10, 20, 30, 11, 21, 31, 12, 22, 32);
		waitShows(AppFixture.view().panelStabilizationSettings, "P 11, I 21, D 31\\|", "42 %\\|");
	}

	@Test
	public void coggingCalibrationPerAxisAtAdvancedLevel() throws Exception {
		viewLevel(1);
		request(AppFixture.view().panelStabilizationSettings);
		waitShows(AppFixture.view().panelStabilizationSettings,
				"ROLL\\|calibrated, 512 points\\|PITCH\\|calibrated, 512 points\\|YAW\\|not calibrated, 0 points\\|");
	}

	@Test
	public void mavlinkStateExtIMUAndDebugLines() throws Exception {
		request(AppFixture.view().panelMavlink);
		waitShows(AppFixture.view().panelMavlink,
				"Data\\|AHRS: OK \\(20 ms\\), GPS: no \\(>255 ms\\), RC: OK, Control: no\\|Channel 1\\|Packets received: [1-9]",
				"State\\|connected, data valid\\|Packets\\|[1-9]\\d* received, 0 errors\\|Angles\\|-?\\d+\\.\\d, 0\\.0, 0\\.0\\|");
		receive(251, 0, 0, 0, 0, 0, 0, 0, 5, 1, 2, 30, 0xAA);
		waitShows(log(), "1.MAV.v1.in.5 #30 \\(1,2\\) \\[AA\\]\n");
	}

	@Test
	public void adjVarsShowSixValues() throws Exception {
		request(AppFixture.view().panelAdjVars);
		waitShows(AppFixture.view().panelAdjVars, "Signal\\|(-?\\d+)\\|Action\\|(0|11|12|13|14)\\|Signal\\|\\1\\|Value\\|[\\d.]+\\|"
				+ "LUT signal\\|\\1\\|LUT value\\|(0.0|0.25|0.5|0.75|1.0)\\|");
	}

	@Test
	public void debugTabInDebugModeShowsTheLog() throws Exception {
		final SimpleBGC_GUIView view = AppFixture.view();
		// Bit 0 of the state flags, sent in the board info at connect, puts the controller in
		// debug mode; finally clears it so later connects are normal.
		StandInFixture.standIn().stateFlags = 1;
		try {
			request(view.panelDebug);
		} finally {
			StandInFixture.standIn().stateFlags = 0;
		}
		assertEquals("Debug", view.tabbedPane.getTitleAt(view.tabbedPane.indexOfComponent(view.panelDebug)));
		waitShows(log(), "Debug variables: uptime_ms, cycle_us, temp_c, load\n");
		// The first request, inside request above, got the variable names; this second one gets
		// their values, and load is 800 / 1000 = 0.8.
		SwingUtilities.invokeAndWait(() -> view.requestTabData());
		waitShows(log(), "uptime_ms=\\d+, cycle_us=800, temp_c=35, load=0.8\n");
		receive(248, 'h', 'i');
		receive(249, 1);
		// The current bytes 0x9C, 0xFF read little-endian give 0xFF9C, that is -100 mA.
		receive(101, 2, 0x9C, 0xFF, 35, 4);
		waitShows(view.panelDebug, "Port\\|UART1\\|", "\nhi\nCAN driver 2: current -100 mA, temperature 35 C, errors 4\n");
		receive(58, 5, 0, 2);
		assertEquals("Script: command 5, error 2", view.statusLabel.getText());
		StandInFixture.disconnect();
		assertEquals(-1, view.tabbedPane.indexOfComponent(view.panelDebug));
	}

	@Test
	public void viewLevelHidesGroupsAndPlacesNarrowOnesTwoToARow() throws Exception {
		final SimpleBGC_GUIView view = AppFixture.view();
		final Component cogging = view.panelStabilizationSettings.getGroups()[1];
		viewLevel(0);
		// At the Basic level the cogging group is taken out of the tab, and the tab's last child
		// holds a hint naming the View -> View level menu.
		assertFalse(cogging.getParent() != null);
		final String hint = text(lastChild(view.panelStabilizationSettings.getGroups()[0].getParent()));
		assertTrue(hint, hint.contains("\"View -> View level\""));

		viewLevel(1);
		assertTrue(cogging.getParent() != null);
		assertFalse(lastChild(cogging.getParent()) instanceof ShowMorePanel);

		final Component[] adj = view.panelAdjVars.getGroups();
		// The narrow adj. vars groups share row 0, one column each; the first MAVLink group spans
		// both columns and the second goes below it.
		assertEquals("0 0 1", cell(adj[0]));
		assertEquals("1 0 1", cell(adj[1]));
		assertEquals("0 0 2", cell(view.panelMavlink.getGroups()[0]));
		assertEquals("0 1 1", cell(view.panelMavlink.getGroups()[1]));
	}

	static Component lastChild(Container c) {
		return c.getComponent(c.getComponentCount() - 1);
	}

	/** gridx, gridy and gridwidth of a group in its tab. */
	static String cell(Component group) {
		final GridBagConstraints c = ((GridBagLayout) group.getParent().getLayout()).getConstraints(group);
		return c.gridx + " " + c.gridy + " " + c.gridwidth;
	}
}
