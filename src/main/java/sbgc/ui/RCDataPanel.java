/*
 * Draws one horizontal bar filled from the left in proportion to a value between min and max, with
 * optional alert shading, marker strips, a label on the left and the formatted value on the right.
 * setData and the marker methods store values and, with autoScale on, widen min and max through
 * updateAutoScale. syncScale gives a group of panels the widest shared range. Only setData
 * repaints by itself; the other setters show at the next paint.
 */
package sbgc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/*
 * Horizontal bar component for showing the RC data (Roll, Pitch, Yaw, and spare input channels).
 * Supports scale changes and drawing additional markers on the scale.
 * Only allows setting the panel data. It itself does not know how to get the data from the boards.
 * 
 */
public class RCDataPanel extends JPanel {
	private static final Color backgroundColor = new Color(0x44, 0x44, 0x44);
	private static final Color barColor = new Color(0x00, 0x55, 0x99);
	private static final Color barCapColor = new Color(0x00, 0x33, 0x66);
	private static final Color markerColor = new Color(0xFF, 0xFF, 0xFF, 100);
	private static final Color labelColor = new Color(0xFF, 0xFF, 0xFF, 150);
	private static final Color valueColor = new Color(0xFF, 0xFF, 0xFF);
	private static final Font labelFont = new Font("Arial", Font.BOLD, 11);
	private static final Color alertColor = new Color(0xFF, 0x33, 0x00, 100);
	
	/**
	 * Current value; null hides both the bar and the value text.
	 */
	Float data = null;
	String label = null;
	ArrayList<Float> markers = new ArrayList<Float>();
	/**
	 * Default scale runs from 1000 to 2000.
	 */
	float min = 1000.0f;
	float max = 2000.0f;
	Float alert = null;
	/**
	 * String.format pattern applied to data for the right-hand text.
	 */
	String valueFormat = "%.0f";
	/**
	 * When set, the range only ever widens, never shrinks.
	 */
	boolean autoScale = false;

	/**
	 * Creates a new instance of RCDataPanel
	 */
	public RCDataPanel(String label) {
		setVisible(true);
		this.label = label;
	}

	public RCDataPanel(String label, String valueFormat) {
		this(label);
		this.valueFormat = valueFormat;
	}

	public RCDataPanel(String label, String valueFormat, float min, float max, boolean autoScale) {
		this(label, valueFormat);
		this.min = min;
		this.max = max;
		this.autoScale = autoScale;
	}

	public RCDataPanel(String label, int width, int height) {
		this(label);
		this.setPreferredSize(new Dimension(width, height));
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		int x0, y0, w, h;

		// Clear background
		x0 = this.getInsets().left;
		y0 = this.getInsets().top;
		w = this.getWidth() - this.getInsets().left - this.getInsets().right;
		h = this.getHeight() - this.getInsets().top - this.getInsets().bottom;
		g2d.setPaint(backgroundColor);
		g2d.fillRect(x0, y0, w, h);

		// Draw the bar
		if(data != null) {
			// Length = (data - min) * w / (max - min); example min 1000, max 2000, w 300, data
			// 1500 gives 150, followed by a 3 px cap.
			int x = (int)(((data - min) * w) / (max - min));
			g2d.setPaint(barColor);
			g2d.fillRect(x0, y0, x, h);
			g2d.setColor(barCapColor);
			g2d.fillRect(x0 + x, y0, 3, h);
		}
		if(alert != null) {
			// Drawn after the bar in a translucent colour, tinting from the left edge up to the
			// alert value.
			int x = (int)(((alert - min) * w) / (max - min));
			g2d.setPaint(alertColor);
			g2d.fillRect(x0, y0, x, h);
		}
		
		// Draw markers (segments)
		for(Float marker : markers) {
			g2d.setPaint(markerColor);
			// A 5 px strip inset 3 px at top and bottom, its left edge at the marker's scale
			// position.
			g2d.fillRect(x0 + (int)(((marker - min) * w) / (max - min)), y0 + 3, 5, h - 6);
		}
		
		// Draw texts
		g2d.setFont(labelFont);
		FontMetrics fm = g2d.getFontMetrics();
		// Baseline that centres the text line vertically in the bar.
		int labelY = y0 + (h - fm.getHeight()) / 2 + fm.getAscent();
		
		if(label != null) {
			g2d.setColor(labelColor);
			g2d.drawString(label, x0 + 10, labelY);
		}

		if(data != null) {
			g2d.setColor(valueColor);
			String dataStr = String.format(valueFormat, data);
			// Right-aligned, 10 px in from the right edge.
			g2d.drawString(dataStr, x0 + w - fm.stringWidth(dataStr) - 10, labelY);
		}
	}

	public void setData(Integer data) {
		// Null stays null; other values become Float.
		this.setData(data != null ? new Float(data) : null);
	}

	public void setData(Float data) {
		this.data = data;
		if(autoScale)
			updateAutoScale();
		repaint();
	}

	public Float getData() {
		return data;
	}

	public void addMarker(Integer marker) {
		// A null Integer adds nothing.
		if(marker != null)
			this.addMarker(new Float(marker));
	}

	public void addMarker(Float marker) {
		markers.add(marker);
		if(autoScale)
			updateAutoScale();
	}

	public void setMarker(int idx, float val) {
		// Indexes at or past the list size are ignored; a negative one throws.
		if(idx < markers.size())
			markers.set(idx, val);
		if(autoScale)
			updateAutoScale();
	}

	/**
	 * No repaint; the new limit shows at the next paint.
	 */
	public void setMax(float max) {
		this.max = max;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}

	public void setAlert(Float alert) {
		this.alert = alert;
	}

	public void updateAutoScale() {
		// Takes the extremes of the current range, the data and every marker; an end that a value
		// passes moves beyond it by 30 percent of the spread. Example: range 1000..2000 and data
		// 2200 give spread 1200 and max 2560, with min unchanged.
		float new_min = min, new_max = max;
		if(data != null) {
			new_max = Math.max(new_max, data);
			new_min = Math.min(new_min, data);
		}
		for(Float marker : markers) {
			if(marker > new_max)
				new_max = marker;
			if(marker < new_min)
				new_min = marker;
		}
		
		if(new_max > max)
			max = new_max + (new_max - new_min) * 0.3f;
		if(new_min < min)
			min = new_min - (new_max - new_min) * 0.3f;
	}

	public static void syncScale(RCDataPanel list[]) {
		// The list must be non-empty. A first pass finds the lowest min and highest max; a second
		// gives that range to each panel that differs and repaints it.
		float maxx = list[0].max, minn = list[0].min;
		for(RCDataPanel p : list) {
			if(maxx < p.max)
				maxx = p.max;
			if(minn > p.min)
				minn = p.min;
		}
		for(RCDataPanel p : list) {
			if(p.max != maxx || p.min != minn) {
				p.max = maxx;
				p.min = minn;
				p.repaint();
			}
		}
	}

} // End of the RCDataPanel class
