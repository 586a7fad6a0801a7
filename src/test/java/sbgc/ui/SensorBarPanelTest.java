/*
 * Paints SensorBarPanels into a 115 × 250 image and samples pixel colours at fixed points to check
 * bar fill, overload colour, automatic range growth and peak marks. paint() sizes and paints the
 * panel, and rgb() drops the alpha byte so pixels compare as plain RGB against the constants.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class SensorBarPanelTest {
	/**
	 * These are the fill colours the tests expect: normal, negative, over-range and peak.
	 */
	static final int GREEN = 0x478E39, YELLOW = 0xE2B346, WARN = 0xFF4242, PEAK = 0xFFFF00;

	// 100 px for the bars (first bar around x = 16), 250 px high: with -1000..1000 the
	// values 1000, 0 and -1000 lie at y = 25, 125 and 225
	private static BufferedImage paint(SensorBarPanel p) {
		BufferedImage img = new BufferedImage(115, 250, BufferedImage.TYPE_INT_RGB);
		p.setSize(115, 250);
		p.paint(img.getGraphics());
		return img;
	}

	private static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void barsGrowFromZeroAndShowOverload() {
		SensorBarPanel p = new SensorBarPanel(-1000, 1000, "-", "+", false, false);
		// Bar one at 500 fills from y 125 up to 75, so y 100 is green and y 60 is background. Bar
		// two at -1200 is yellow inside the range and turns to the warning colour past -1000 (y
		// 225), so y 235 is in the warning colour.
		p.drawBars(new int[] {500, -1200, 0});
		BufferedImage img = paint(p);
		assertEquals(GREEN, rgb(img, 16, 100));
		assertEquals(0x464646, rgb(img, 16, 60));
		assertEquals(YELLOW, rgb(img, 49, 200));
		assertEquals(WARN, rgb(img, 49, 235));
	}

	@Test
	public void autoRangeGrowsOnlyPastThePaddedLimit() {
		SensorBarPanel p = new SensorBarPanel(-1000, 1000, "-", "+", true, false);
		// 1200 still overflows the range, shown at y 10, above the y 25 that marks 1000. At 1300
		// the range grows, so no pixel of the first bar keeps the warning colour.
		p.drawBars(new int[] {1200, 0, 0});
		assertEquals(WARN, rgb(paint(p), 16, 10));
		p.drawBars(new int[] {1300, 0, 0});
		BufferedImage img = paint(p);
		for (int y = 0; y < 250; y++)
			assertNotEquals(WARN, rgb(img, 16, y));
	}

	@Test
	public void peaksMarkTheHighestValueSeen() {
		SensorBarPanel p = new SensorBarPanel(-1000, 1000, "-", "+", false, true);
		p.drawBars(new int[] {800, 0, 0});
		// The peak stays at 800, that is 125 - 80 = y 45, while the current 100 fills only down
		// from y 115, so y 120 is green.
		p.drawBars(new int[] {100, 0, 0});
		BufferedImage img = paint(p);
		assertEquals(PEAK, rgb(img, 16, 45));
		assertEquals(GREEN, rgb(img, 16, 120));
	}
}
