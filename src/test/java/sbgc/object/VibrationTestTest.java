package sbgc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import simplebgc_gui.StandInFixture;

public class VibrationTestTest {
	/**
	 * Runs the test on the main IMU, stopped after stopAfterMs unless 0; checks the file holds the
	 * header and every counted sample.
	 */
	static List<String> run(long stopAfterMs) throws Exception {
		File f = File.createTempFile("vibration", ".txt");
		f.deleteOnExit();
		VibrationTest test = VibrationTest.instance;
		test.start(1, f.getPath(), StandInFixture.connect());
		if (stopAfterMs > 0) {
			Thread.sleep(stopAfterMs);
			test.sendStopCmd();
		}
		for (int i = 0; i < 200 && test.isActive(); i++)
			Thread.sleep(50);
		assertFalse(test.isActive());
		assertEquals(0, test.missed_cnt);
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals(Arrays.asList("%sbgc_test_data", "32768", "1"), lines.subList(0, 3));
		assertEquals(test.data_cnt, lines.size() - 3);
		return lines;
	}

	@AfterClass
	public static void disconnect() throws Exception {
		StandInFixture.disconnect();
	}

	/**
	 * A full run logs all samples, scaled.
	 */
	@Test
	public void fullRunLogsAllSamples() throws Exception {
		List<String> lines = run(0);
		assertEquals(VibrationTest.TEST_DURATION_CNT, lines.size() - 3);
		assertEquals("0E0;8.66E2;-8.66E2", lines.get(3));
	}

	/**
	 * A stop part-way closes the file with the samples so far.
	 */
	@Test
	public void stopPartWayClosesFile() throws Exception {
		List<String> lines = run(500);
		assertTrue(lines.size() > 3 && lines.size() - 3 < VibrationTest.TEST_DURATION_CNT);
	}
}
