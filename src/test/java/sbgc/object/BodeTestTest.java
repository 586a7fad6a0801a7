/*
 * Drives Bode test logging through the shared dispatcher. Each id-38 batch is written to the log
 * file as lines of three values. The id-37 stop clears BodeTest.instance.dataLogger, and the
 * status bar then shows the file path.
 */
package sbgc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import sbgc.service.SerialCommand;
import sbgc.service.SerialCommandDispatcher;
import simplebgc_gui.AppFixture;

public class BodeTestTest {
	/**
	 * The data batches (38) go to a file that the stop (37) closes.
	 */
	@Test
	public void batchesLoggedToFileClosedByStop() throws Exception {
		AppFixture.view();
		SerialCommandDispatcher d = SerialCommandDispatcher.getInstance();
		// The six bytes are read as little-endian shorts 1, -1 and 256 (0x0001, 0xFFFF, 0x0100),
		// which gives the line "1;-1;256".
		d.serialCommandEvent(new SerialCommand(38, new byte[] {1, 0, -1, -1, 0, 1}));
		// The file is taken before the stop, because after the stop the logger is null.
		File f = BodeTest.instance.dataLogger.getLogFile();
		try {
			d.serialCommandEvent(new SerialCommand(38, new byte[] {2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0}));
			d.serialCommandEvent(new SerialCommand(37, new byte[0]));
			assertNull(BodeTest.instance.dataLogger);
			assertEquals(Arrays.asList("1;-1;256", "2;3;4", "5;6;7"), Files.readAllLines(f.toPath()));
			assertEquals("Bode test data stored to " + f.getAbsolutePath(), AppFixture.statusText());
		} finally {
			// Deleting in finally removes the log file even when an assertion fails.
			f.delete();
		}
	}
}
