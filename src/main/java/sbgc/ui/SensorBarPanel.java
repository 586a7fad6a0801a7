/*
 * Draws three vertical bars, one per sensor axis, growing up or down from a zero line over guide
 * lines for min, zero and max. drawBars stores a sample, repaints, and may widen the range and
 * track peaks. paintComponent maps values to rows through valToScreenY, which uses the geometry
 * recorded at the start of that paint. The range is padded by one eighth on each side so bars can
 * pass the limits, and the overshoot is drawn in the warning colour.
 */
package sbgc.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/* SensorBarPanel
 * Panel accelerometer/gyro sensor data
 */

public class SensorBarPanel extends JPanel {

    private static final Color backgroundColor = new Color(70, 70, 70);
    /**
     * One colour per bar, indexed 0..2.
     */
    private static final Color[] barColors = {new Color(71, 142, 57), new Color(226, 179, 70), new Color(95, 160, 239)};
    private static final Color barWarnColor = new Color(255, 66, 66);
    private static final Color barPeakColor = new Color(255, 255, 0);
    private static final Font labelFont = new Font("Verdana", Font.BOLD, 9);
    private static final Color labelColor = new Color(0xCC, 0xCC, 0xCC);
    /**
     * Pixels reserved on the right for the label text.
     */
    private static final int labelsAreaWidth = 15;

    private int max_val;
    private int min_val;
    /**
     * Value span covered by the height: max - min plus the padding at both ends.
     */
    private int range;
    private int padding;
    private boolean autoRange;
    private boolean drawPeak;

    /**
     * Geometry recorded at the start of each paint and read by valToScreenY.
     */
    private int x0, y0, width, height;
    private int[] data = null;

    private String labelTitle[] = null;
    private int labelVal[] = null;

    /**
     * Lowest and highest value per bar since construction; starting at 0 means the peaks always
     * include zero.
     */
    private int peakMin[] = {0, 0, 0};
    private int peakMax[] = {0, 0, 0};

    public SensorBarPanel(int min, int max, String labelTitleMin, String labelTitleMax, boolean autoRange, boolean drawPeaks) {
        this.autoRange = autoRange;
        this.drawPeak = drawPeaks;

        // Guide lines keep these initial values; setMinMax does not change them.
        labelVal = new int[]{min, 0, max};
        labelTitle = new String[]{labelTitleMin, "0", labelTitleMax};

        setMinMax(min, max);

        setVisible(true);
    }

    private void setMinMax(int min, int max) {
        min_val = min;
        max_val = max;
        // Example: min -1000, max 1000 give padding 250 and range 2500.
        padding = (max_val - min_val) / 8;
        range = max_val - min_val + padding * 2;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;

        // Clear background
        x0 = this.getInsets().left;
        y0 = this.getInsets().top;
        width = this.getWidth() - this.getInsets().left - this.getInsets().right;
        height = this.getHeight() - this.getInsets().top - this.getInsets().bottom;
        g2d.setPaint(backgroundColor);
        g2d.fillRect(x0, y0, width, height);

        // Draw labels
        g2d.setFont(labelFont);
        FontMetrics fm = g2d.getFontMetrics();
        g2d.setColor(labelColor);
        g2d.setPaint(labelColor);
        for (int i = 0; i < labelVal.length; ++i) {
            // Each guide line spans the bar area, with its label just to the right, centred on the
            // line.
            int y = valToScreenY(labelVal[i]);
            g2d.fillRect(x0 + 3, y, width - labelsAreaWidth - 6, 1);
            g2d.drawString(labelTitle[i],
                    x0 + width - labelsAreaWidth,
                    y - fm.getHeight() / 2 + fm.getAscent());
        }

        // Draw bars
        if (data != null) {
            // Each bar takes half of its slot and is centred in it; the loop draws three bars, so
            // data needs at least three entries.
            int barSpace = (width - labelsAreaWidth) / data.length;
            int barWidth = barSpace / 2;
            int y_zero = valToScreenY(0);
            int y_min = valToScreenY(min_val);
            int y_max = valToScreenY(max_val);
            for (int i = 0; i < 3; ++i) {
                g2d.setPaint(barColors[i]);
                int x = x0 + barSpace * i + barSpace / 2 - barWidth / 2;
                int y = valToScreenY(data[i]);
                // Screen y grows downward, so y below the zero line means a negative value and the
                // bar runs down from zero.
                if (y > y_zero) {
                    g2d.fillRect(x, y_zero + 1, barWidth, y - y_zero);
                    // Analog overload indication
                    if (y > y_min) {
                        g2d.setPaint(barWarnColor);
                        g2d.fillRect(x, y_min + 1, barWidth, y - y_min);
                    }
                } else {
                    g2d.fillRect(x, y, barWidth, y_zero - y);
                    // Analog overload indication
                    if (y < y_max) {
                        g2d.setPaint(barWarnColor);
                        g2d.fillRect(x, y, barWidth, y_max - y);
                    }
                }

                // Draw peak values
                if (drawPeak) {
                    g2d.setPaint(barPeakColor);
                    // Zero is the starting peak, so a zero peak is not drawn.
                    if (peakMin[i] != 0) {
                        y = valToScreenY(peakMin[i]);
                        g2d.fillRect(x, y, barWidth, 1);
                    }
                    if (peakMax[i] != 0) {
                        y = valToScreenY(peakMax[i]);
                        g2d.fillRect(x, y, barWidth, 1);
                    }
                }
            }
        }
    }

    public void drawBars(int[] data) {
        // The caller's array is kept as is, so changes the caller makes later show at the next
        // paint.
        this.data = data;
        repaint();

        if (autoRange) {
            int max_val_new = this.max_val;
            int min_val_new = this.min_val;
            for (int i = 0; i < 3; ++i) {
                // The range grows only when a value passes the padded limit. The new limit is the
                // farthest such value, which then gets fresh padding.
                if (data[i] > this.max_val + padding)
                    max_val_new = Math.max(max_val_new, data[i]);
                else if (data[i] < this.min_val - padding)
                    min_val_new = Math.min(min_val_new, data[i]);
            } // for i
            // Example: range -1000..1000 with padding 250 and a value of 1300 past 1250 gives max
            // 1300, padding 2300/8 = 287 and range 2874.
            if (this.min_val != min_val_new || this.max_val != max_val_new)
                setMinMax(min_val_new, max_val_new);
        }

        if (drawPeak) {
            for (int i = 0; i < 3; ++i) {
                // Peaks only widen; nothing resets them.
                if (data[i] < peakMin[i])
                    peakMin[i] = data[i];
                if (data[i] > peakMax[i])
                    peakMax[i] = data[i];
            }
        }
    }

    protected int valToScreenY(int val) {
        // max_val + padding maps to the top row and min_val - padding to the bottom. Example:
        // range 2500, height 250, max 1000, padding 250: value 0 gives y0 + 250*1250/2500 = y0 +
        // 125.
        return y0 + (height * (max_val + padding - val)) / range;
    }
}
