package sbgc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.Test;

import sbgc.object.IMUCalib;
import sbgc.utils.FileUtil;
import simplebgc_gui.AppFixture;
import simplebgc_gui.SimpleBGC_GUIApp;
import simplebgc_gui.StandInFixture;
import stubs.BoardStandIn;

public class RestoreIMUCalibThreadTest {
	/**
	 * Records of 300, 1 and 128 bytes; the first is filled with 0..299 before the restore test.
	 */
	static final byte[][] RECORDS = {new byte[300], {7}, new byte[128]};

	/**
	 * A backup file of the type byte and one record per data, type 1, 2, ...
	 */
	static File backup(int fileType, byte[]... records) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.write(fileType);
		for (int i = 0; i < records.length; i++) {
			CRC32 crc = new CRC32();
			crc.update(records[i]);
			out.write(i + 1);
			out.writeShort(records[i].length);
			// CRC32 fits in 32 bits, so the upper four bytes of this long are always zero.
			out.writeLong(crc.getValue());
			out.write(records[i]);
		}
		File f = File.createTempFile("calib", ".data");
		f.deleteOnExit();
		Files.write(f.toPath(), bos.toByteArray());
		return f;
	}

	static void run(File f) throws Exception {
		RestoreIMUCalibThread.resourceMap = SimpleBGC_GUIApp.getResourceMap();
		new RestoreIMUCalibThread(true, f, AppFixture.view()).run();
	}

	@AfterClass
	public static void disconnect() throws Exception {
		StandInFixture.disconnect();
	}

	/**
	 * Every record goes to its file on the controller, which then resets and comes back.
	 * A controller on USB is connected again by the program before the restore is done, here with
	 * a slow parameter read: a block that does not parse keeps it waiting.
	 */
	@Test
	public void restoreWritesFilesAndResets() throws Exception {
		BoardStandIn standIn = StandInFixture.standIn();
		// The original block is saved so finally can put it back for the other tests.
		byte[] block33 = standIn.paramBlocks[0][1];
		for (int i = 0; i < 300; i++)
			RECORDS[0][i] = (byte) i;
		try {
			for (int usb = 0; usb <= 1; usb++) {
				StandInFixture.disconnect();
				standIn.connectionFlags = usb;
				StandInFixture.connect();
				standIn.paramBlocks[0][1] = usb == 1 ? new byte[3] : block33;
				long t = System.currentTimeMillis();
				run(backup(2, RECORDS));
				for (int i = 0; i < RECORDS.length; i++)
					assertArrayEquals(RECORDS[i], standIn.files.get(IMUCalib.getCalibFileId(i + 1, true)));
				// The reset must have been asked for after this restore started, and its end must
				// already be past when run() returns.
				assertTrue(standIn.restartUntil > t && System.currentTimeMillis() >= standIn.restartUntil);
				assertTrue(AppFixture.view().isConnected());
				assertEquals("IMU calibration is restored", AppFixture.statusText());
			}
		} finally {
			standIn.connectionFlags = 0;
			standIn.paramBlocks[0][1] = block33;
		}
	}

	@Test(expected = Exception.class)
	public void backupOfAnotherTypeRefused() throws Exception {
		// A type-1 file with no records is read as type 2, which must throw.
		FileUtil.readBackupData(2, backup(1));
	}

	/**
	 * A record with a bad CRC ends in the error dialog.
	 */
	@Test
	public void corruptedFileShowsError() throws Exception {
		File f = backup(2, new byte[] {1, 2});
		byte[] b = Files.readAllBytes(f.toPath());
		// The last byte is the 2 of record {1, 2}, which becomes 3, so record 1 fails its CRC.
		b[b.length - 1]++;
		Files.write(f.toPath(), b);
		run(f);
		JOptionPane pane = null;
		// Polls for up to 100 × 50 ms, five seconds, for the error dialog to show.
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("Restore IMU calibration"))
					pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
		}
		if (pane == null)
			fail("no error dialog");
		// Setting a value closes the modal dialog so the test can go on.
		pane.setValue(JOptionPane.OK_OPTION);
		assertEquals("File is corrupted: bad CRC for calibration 1", pane.getMessage());
	}
}
