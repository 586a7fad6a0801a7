/*
 * Starts the program through AppFixture and checks that its main frame is showing, with File, View
 * and Board as its first three menus and a visible status bar.
 */
package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

public class SimpleBGC_GUIAppTest {
	/**
	 * The program starts and shows its main window with the menus.
	 */
	@Test
	public void startShowsMainWindow() throws Exception {
		JFrame frame = AppFixture.view().getFrame();
		assertTrue(frame.isShowing());
		JMenuBar menuBar = frame.getJMenuBar();
		assertEquals("File", menuBar.getMenu(0).getText());
		assertEquals("View", menuBar.getMenu(1).getText());
		assertEquals("Board", menuBar.getMenu(2).getText());
		assertTrue(SimpleBGC_GUIApp.mainView.getStatusBar().isShowing());
	}
}
