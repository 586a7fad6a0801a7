package sbgc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

import sbgc.utils.FileUtil;
import simplebgc_gui.AppFixture;
import simplebgc_gui.SimpleBGC_GUIApp;
import simplebgc_gui.SimpleBGC_GUIView;

public class RestoreIMUCalibThreadTest {
	static File backup(byte[] bytes) throws Exception {
		File f = File.createTempFile("calib", ".data");
		f.deleteOnExit();
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test(expected = Exception.class)
	public void backupOfAnotherTypeRefused() throws Exception {
		FileUtil.readBackupData(2, backup(new byte[] {1, 0}));
	}

	/**
	 * Job 15: a record with a bad CRC ends in the error dialog.
	 */
	@Test
	public void corruptedFileShowsError() throws Exception {
		SimpleBGC_GUIView view = AppFixture.view();
		RestoreIMUCalibThread.resourceMap = SimpleBGC_GUIApp.getResourceMap();
		new RestoreIMUCalibThread(false, backup(new byte[] {2, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 42}), view).run();
		JOptionPane pane = null;
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("Restore IMU calibration"))
					pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		}
		if (pane == null)
			fail("no error dialog");
		pane.setValue(JOptionPane.OK_OPTION);
		assertEquals("File is corrupted: bad CRC for calibration 1", pane.getMessage());
	}
}
