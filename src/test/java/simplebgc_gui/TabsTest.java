package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandDispatcher;
import sbgc.ui.ShowMorePanel;
import sbgc.ui.TabbedPanelBase;

/**
 * Jobs 18 to 23: the tabs show what the controller sends; the view level picks their groups.
 */
public class TabsTest {
	static void receive(int id, int... bytes) throws Exception {
		AppFixture.view();
		final byte[] payload = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			payload[i] = (byte) bytes[i];
		SerialCommandDispatcher.getInstance().serialCommandEvent(new SerialCommand(id, payload));
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The texts of the labels and text areas shown under c. */
	static String text(Component c) {
		String s = c instanceof JLabel ? ((JLabel) c).getText() + "|"
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : "";
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (child.isVisible())
					s += text(child);
		return s;
	}

	static String logText() throws Exception {
		return text(AppFixture.view().panelDebug.getGroups()[1]);
	}

	/** Chooses View -> View level -> Basic (0) or Advanced (1) as a user does. */
	static void viewLevel(int item) throws Exception {
		final JMenu levels = (JMenu) AppFixture.view().getFrame().getJMenuBar().getMenu(1).getItem(0);
		SwingUtilities.invokeAndWait(() -> levels.getItem(item).doClick());
	}

	static void assertShows(TabbedPanelBase tab, String... texts) {
		final String t = text(tab);
		for (String s : texts)
			assertTrue(s + " in " + t, t.contains(s));
	}

	@Test
	public void autoTuningShowsGainsAndProgress() throws Exception {
		receive(35, 42, 10, 20, 30, 11, 21, 31, 12, 22, 32);
		assertShows(AppFixture.view().panelStabilizationSettings, "P 11, I 21, D 31|", "42 %|");
	}

	@Test
	public void coggingCalibrationPerAxisAtAdvancedLevel() throws Exception {
		viewLevel(1);
		receive(92, 1, 0, 2, 0, 0, 0, 2, 10, 0);
		assertShows(AppFixture.view().panelStabilizationSettings,
				"ROLL|calibrated, 512 points|", "PITCH|not calibrated, 0 points|", "calibrating, 10 points|");
	}

	@Test
	public void mavlinkStateExtIMUAndDebugLines() throws Exception {
		receive(250, 0x11, 20, 255, 0, 0, 0, 0, 0xE8, 3, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
				5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);
		receive(106, 3, 7, 0, 0, 0, 1, 0, 0, 0x10, 0, 0xF0, 0, 0);
		receive(251, 0, 0, 0, 0, 0, 0, 0, 5, 1, 2, 30, 0xAA);
		assertShows(AppFixture.view().panelMavlink, "AHRS: OK (20 ms), GPS: no (>255 ms), RC: OK",
				"Packets received: 1000, lost: 2,", "Packets received: 5, lost: 0, parse errors: 0, buf.overflow: 0 RX, 1 TX",
				"connected, data valid|Packets|7 received, 1 errors|Angles|90.0, -90.0, 0.0|");
		assertTrue(logText().contains("1.MAV.v1.in.5 #30 (1,2) [AA]\n"));
	}

	@Test
	public void adjVarsShowSixValues() throws Exception {
		receive(46, 0x9C, 0xFF, 3, 200, 0, 0, 0, 0, 0x3F, 7, 0, 0, 0, 0xA0, 0x3F);
		assertShows(AppFixture.view().panelAdjVars,
				"Signal|-100|Action|3|", "Signal|200|Value|0.5|LUT signal|7|LUT value|1.25|");
	}

	@Test
	public void debugStringsVariablesAndCanDriverInTheLog() throws Exception {
		receive(248, 'h', 'i');
		receive(253, 2, 1, 'a', 1, 0, 0, 2, 'b', 'c', 7, 0, 0);
		receive(254, 200, 0, 0, 0xC0, 0x3F);
		receive(101, 2, 0x9C, 0xFF, 35, 4);
		assertTrue(logText(), logText().contains("hi\nDebug variables: a, bc\na=200, bc=1.5\n"
				+ "CAN driver 2: current -100 mA, temperature 35 C, errors 4\n"));
	}

	@Test
	public void viewLevelHidesGroupsAndPlacesNarrowOnesTwoToARow() throws Exception {
		final SimpleBGC_GUIView view = AppFixture.view();
		final Component cogging = view.panelStabilizationSettings.getGroups()[1];
		viewLevel(0);
		assertFalse(cogging.isShowing() || cogging.getParent() != null);
		final String hint = text(lastChild(view.panelStabilizationSettings.getGroups()[0].getParent()));
		assertTrue(hint, hint.contains("\"View -> View level\""));

		viewLevel(1);
		assertTrue(cogging.getParent() != null);
		assertFalse(lastChild(cogging.getParent()) instanceof ShowMorePanel);

		final Component[] adj = view.panelAdjVars.getGroups();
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
