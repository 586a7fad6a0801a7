/*
 * Paints RCDataPanels into a 300 px wide image and finds the bar's end cap as the first pixel of
 * one colour along row 1. Each expected x is therefore the data's fraction of the panel's current
 * range times 300. Setting the data to null paints no cap at all.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class RCDataPanelTest {
	// Paints the 300 px wide panel and returns the x of the bar's end cap, or -1 with no bar
	private static int capX(RCDataPanel p) {
		BufferedImage img = new BufferedImage(300, 20, BufferedImage.TYPE_INT_RGB);
		p.setSize(300, 20);
		p.paint(img.getGraphics());
		for (int x = 0; x < 300; x++)
			if ((img.getRGB(x, 1) & 0xFFFFFF) == 0x003366)
				return x;
		return -1;
	}

	@Test
	public void barMapsDataOntoRangeAndNullHidesIt() {
		RCDataPanel p = new RCDataPanel("ROLL");
		p.setData(1500);
		// 1500 lands at x 150, the middle. This fits the default range of 1000..2000, which the
		// sync test below also needs.
		assertEquals(150, capX(p));
		p.setData((Integer) null);
		assertEquals(-1, capX(p));
	}

	@Test
	public void autoScaleWidensBy30PercentAndNeverNarrows() {
		RCDataPanel p = new RCDataPanel("PITCH", "%.0f", 1000, 2000, true);
		// 2100 lies past 2000. Adding 30% of the span 1100 (330) gives a new max of 2430, so the
		// width is 1430 and the cap sits at 1100 × 300 / 1430 = 230.
		p.setData(2100f);
		// max becomes 2430
		assertEquals(1100 * 300 / 1430, capX(p));
		// Smaller data keeps the widened range, so 1500 sits at 500 × 300 / 1430 = 104.
		p.setData(1500f);
		assertEquals(500 * 300 / 1430, capX(p));
	}

	@Test
	public void syncScaleGivesEveryPanelTheUnionOfRanges() {
		RCDataPanel a = new RCDataPanel("A"), b = new RCDataPanel("B", "%.0f", 0, 1500, false);
		// The union of 1000..2000 and 0..1500 is 0..2000, so 1000 lands at x 150 in both panels.
		RCDataPanel.syncScale(new RCDataPanel[] {a, b});
		a.setData(1000);
		b.setData(1000);
		assertEquals(150, capX(a));
		assertEquals(150, capX(b));
	}
}
