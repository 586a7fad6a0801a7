/*
 * Checks FileUtil's CRC-16 over a slice of a byte array, and LogScale's mapping from and back to
 * log units together with its clamping.
 */
package sbgc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileUtilTest {
	@Test
	public void crc16OfKnownVector() {
		byte[] data = "x123456789".getBytes();
		// Offset 1 and length 9 skip the leading 'x', so only the nine digits are summed.
		assertEquals(0xFEE8, FileUtil.crc16_sbgc32(data, 1, 9));
	}

	@Test
	public void logScaleRoundTrip() {
		LogScale scale = new LogScale(255, 0, 255, 5);
		assertEquals(0f, scale.from_log(0), 1e-3);
		assertEquals(255f, scale.from_log(255), 1e-3);
		// Every integer 0..255 maps out and back to itself. Inputs outside the range clamp to 255
		// and 0.
		for (int i = 0; i <= 255; i++)
			assertEquals(i, scale.to_log_int(scale.from_log(i)));
		assertEquals(255, scale.to_log_int(1000f));
		assertEquals(0, scale.to_log_int(-10f));
	}
}
