/*
 * Turns mouse presses and drags on a round pad into a signed X/Y point and reports it to
 * property-change listeners. The adapter built in the constructor moves the shared thumbPos
 * through updateThumbPos. Each change ends in repaintAndTriggerListeners, which repaints and fires
 * EVENT_POS_UPDATE with the value from getOutputPos. The field size is only learned inside
 * paintComponent through setSize, so the thumb is recentred on the first paint and whenever the
 * square side changes. The state field decides whether drags move the thumb and which axis, if
 * any, stays frozen.
 */
package sbgc.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

/** Joystick field-like input panel
 *
 * Mouse drag to get X/Y output data according to current thumb position
 * Mouse double-click inside the thumb starts axis-lock mode
 * Mouse double-click outside resets the thumb to center
 *
 */
public class JoystickFldPanel extends JPanel {
        /** Event name for mouse double-click outside the thumb. 
         * newValue is always null
         */
        static public final String EVENT_POS_RESET = "pos_reset";
        /** Event name for any mouse position change or axis lock event. 
         * newValue is an instance of java.awt.Point
         */
        static public final String EVENT_POS_UPDATE = "pos_update";

        /**
         * Pixel width of the dark ring drawn around both the pad and the thumb.
         */
        static public final int BORDER_THICKNESS = 2;
        private static final int THUMB_DIAMETER = 50;
        /**
         * The thumb centre is kept at least THUMB_RADIUS from each edge, so the travel on each
         * side of the centre is panelWidth2 - THUMB_RADIUS.
         */
        private static final int THUMB_RADIUS = THUMB_DIAMETER / 2;
	/**
	 * In lock mode the thumb must move more than this many pixels from its press position before
	 * an axis is chosen.
	 */
	private static final int LOCK_AXIS_MIN_OFFSET = 5;

        static public final Color THUMB_IDLE_COLOR = new Color(0x5F84);
        static public final Color THUMB_MOVE_COLOR = new Color(0x99CC);
        static public final Color ARROWS_COLOR = new Color(0x666666);
        static public final Color BORDER_COLOR = Color.BLACK;
        static public final Color BACKGROUND_COLOR = Color.GRAY;
        
        /**
         * Any state at or above STATE_MOVING lets drags move the thumb; the three lock values also
         * decide which axis is frozen.
         */
        private static final int STATE_IDLE = 0;
        private static final int STATE_MOVING = 1;
        /**
         * STATE_LOCK waits for the first real move to pick an axis; STATE_LOCK_X then keeps X
         * fixed and STATE_LOCK_Y keeps Y fixed.
         */
        private static final int STATE_LOCK = 10;
        private static final int STATE_LOCK_X = 11;
        private static final int STATE_LOCK_Y = 12;

        /**
         * Magnitude reported at the edge of travel; getOutputPos maps positions into
         * -outputMax..outputMax.
         */
        private final int outputMax;
        /**
         * Side of the square field in pixels: the smaller of width and height at the last paint,
         * and zero before the first paint.
         */
        private int panelWidth;
        /**
         * Half of panelWidth, the centre coordinate on both axes.
         */
        private int panelWidth2;
        private int arrowRadius;

        /**
         * Current interaction state, one of the STATE_ constants; it starts at STATE_IDLE.
         */
        int state;
        /**
         * Gap between the thumb centre and the press point, subtracted during drags so the thumb
         * does not jump to centre itself under the cursor.
         */
        int offsetX, offsetY;
        /**
         * Thumb position when the press began; a locked axis is pinned to these values.
         */
        int lockStartX, lockStartY;

        /**
         * Per axis, index 0 for X and 1 for Y, whether a release snaps that coordinate back to the
         * centre.
         */
        private boolean[] autoCenter = new boolean[2];
        /**
         * Locks set through setAxisLock; unlike the lock states they apply to every drag and
         * survive releases.
         */
        private boolean lockX, lockY;

        /**
         * Thumb centre in panel pixels, the one position read by painting and by getOutputPos.
         */
        private final Point thumbPos = new Point();
        /**
         * Listener registry; built with only a source, SwingPropertyChangeSupport delivers events
         * on the thread that fires them.
         */
        protected SwingPropertyChangeSupport propertySupporter = new SwingPropertyChangeSupport(this);


        
        public JoystickFldPanel(int output_max) {
                outputMax = output_max;

                MouseAdapter mouseAdapter = new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                                // Only the left button is handled; other buttons leave the state
                                // unchanged.
                                if (SwingUtilities.isLeftMouseButton(e)) {
                                        // Squared distances avoid a square root; a press exactly
                                        // on the rim counts as outside the thumb.
                                        offsetX = e.getX() - thumbPos.x;
                                        offsetY = e.getY() - thumbPos.y;
                                        if (offsetX * offsetX + offsetY * offsetY < THUMB_RADIUS * THUMB_RADIUS) {
                                                // mouse is inside the thumb
                                                if (e.getClickCount() >= 2)
                                                        state = STATE_LOCK; // Double-click starts axis lock mode
                                                else
                                                        state = STATE_MOVING;

                                                // Record where the thumb sat at the press so lock
                                                // modes can pin an axis to it.
                                                lockStartX = thumbPos.x;
                                                lockStartY = thumbPos.y;

                                                // The offsets were just taken from this same point,
                                                // so this only clamps the thumb and applies any
                                                // locks; it does not move it.
                                                updateThumbPos(e.getX(), e.getY());
                                                repaintAndTriggerListeners();
                                        }
                                        else if (e.getClickCount() >= 2) {
                                                // mouse is outside the thumb, reset the thumb to center
                                                resetThumbPad();
                                                // With both values null the event is still
                                                // delivered; the update fired next carries the
                                                // centred output (0, 0).
                                                propertySupporter.firePropertyChange(EVENT_POS_RESET, null, null);
                                                repaintAndTriggerListeners();
                                        }
                                }
                        }
                        
                        @Override
                        public void mouseDragged(MouseEvent e) {
                                // Drags that began outside the thumb are ignored, because the last
                                // release left the state at STATE_IDLE.
                                if (SwingUtilities.isLeftMouseButton(e) && state >= STATE_MOVING) {
                                        updateThumbPos(e.getX(), e.getY());
                                        repaintAndTriggerListeners();
                                }
                        }

                        @Override
                        public void mouseReleased(MouseEvent e) {
                                if (SwingUtilities.isLeftMouseButton(e)) {
                                        // Releasing ends every mode, including an axis chosen
                                        // during the drag; locking again needs another
                                        // double-click.
                                        state = STATE_IDLE;

                                        // Only axes with auto-centre on snap back; listeners get
                                        // an update even when nothing moved.
                                        autoCenterThumbPad();
                                        repaintAndTriggerListeners();
                                }
                        }
                };
                // The one adapter serves both drag events and button events.
                addMouseMotionListener(mouseAdapter);
                addMouseListener(mouseAdapter);
        }

        /**
         * Fires on every call; with a null old value listeners receive it even when the point has
         * not changed.
         */
        private void repaintAndTriggerListeners() {
                repaint();
                propertySupporter.firePropertyChange(EVENT_POS_UPDATE, null, getOutputPos());
        }

        /** Updates field dimensions and arrows size.
         * Called on every repaint
         */
        private void setSize(int width) {
                // Geometry is recomputed only when the side changes, and a change then puts the
                // thumb back at the centre. Example: a 240 px side gives panelWidth2 120 and
                // arrowRadius 10.
                if (panelWidth != width) {
                        panelWidth = width;
                        panelWidth2 = panelWidth / 2;
                        arrowRadius = panelWidth / 24;

                        resetThumbPad();
                }
        }

        @Override
        public Dimension getPreferredSize() {
                // Reports the last painted side, so the preferred size is 0 by 0 until the first
                // paint.
                return new Dimension(panelWidth, panelWidth);
        }

        /**
         * Called on release and when auto-centring is toggled; axes without auto-centre keep their
         * position.
         */
        private void autoCenterThumbPad() {
                if (autoCenter[0])
                        thumbPos.x = panelWidth2;
                if (autoCenter[1])
                        thumbPos.y = panelWidth2;
        }

        private void resetThumbPad() {
                thumbPos.x = panelWidth2;
                thumbPos.y = panelWidth2;
        }

        /**
         * Takes the raw mouse point, removes the grab offset, clamps the thumb inside the field,
         * then applies the locks.
         */
        private void updateThumbPos(int mouseX, int mouseY) {
                mouseX -= offsetX;
                mouseY -= offsetY;

                // With panelWidth 240 the centre stays within 25..215 on each axis, keeping the
                // whole thumb inside the square.
                if (mouseX < THUMB_RADIUS)
                        mouseX = THUMB_RADIUS;
                else if (mouseX > panelWidth - THUMB_RADIUS)
                        mouseX = panelWidth - THUMB_RADIUS;
                if (mouseY < THUMB_RADIUS)
                        mouseY = THUMB_RADIUS;
                else if (mouseY > panelWidth - THUMB_RADIUS)
                        mouseY = panelWidth - THUMB_RADIUS;

                thumbPos.x = mouseX;
                thumbPos.y = mouseY;

		// Mostly horizontal motion pins Y and mostly vertical motion pins X. Example: 8 px right
		// and 2 px down gives distX 8 > distY + 1 = 3, so STATE_LOCK_Y. Near-diagonal moves that
		// differ by at most 1 leave the choice open, and until then neither axis is pinned.
		if (state == STATE_LOCK) {
			int distX = Math.abs(thumbPos.x - lockStartX);
			int distY = Math.abs(thumbPos.y - lockStartY);

			if (distX > LOCK_AXIS_MIN_OFFSET || distY > LOCK_AXIS_MIN_OFFSET) {
				if (distX > distY + 1)
					state = STATE_LOCK_Y;
				else if (distY > distX + 1)
					state = STATE_LOCK_X;
			}
		}

                // The lockX flag pins X in any state, not only in lock mode.
                if (state == STATE_LOCK_X || lockX)
                        thumbPos.x = lockStartX;

                if (state == STATE_LOCK_Y || lockY)
                        thumbPos.y = lockStartY;
        }

        /** Returns panel position converted to output values */
        Point getOutputPos() {
                Point result = new Point();
                
                // Linear map with the centre at 0 and the clamped edges at ±outputMax; Y is
                // negated so up is positive. Example with outputMax 500 and panelWidth 240: x 215
                // gives 500*95/95 = 500, and y 25 gives -500*(-95)/95 = 500. Integer division
                // truncates toward zero.
                result.x = outputMax * (thumbPos.x - panelWidth2) / (panelWidth2 - THUMB_RADIUS);
                result.y = -outputMax * (thumbPos.y - panelWidth2) / (panelWidth2 - THUMB_RADIUS);

                return result;
        }

        @Override
        protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                Graphics2D g2d = (Graphics2D) g;
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // Sizing runs here because the real size is only known once the panel is laid out;
                // it may recentre the thumb before it is drawn.
                setSize(Math.min(getWidth(), getHeight()));
                
                // Draw border
                g.setColor(BORDER_COLOR);
                // A dark disc, then a background disc inset by BORDER_THICKNESS, leaves a ring;
                // the disc spans exactly the range the thumb centre is clamped to.
                g.fillOval(THUMB_RADIUS, THUMB_RADIUS, panelWidth - THUMB_RADIUS * 2, panelWidth - THUMB_RADIUS * 2);
                g.setColor(BACKGROUND_COLOR);
                g.fillOval(THUMB_RADIUS + BORDER_THICKNESS,
                                THUMB_RADIUS + BORDER_THICKNESS,
                                panelWidth - THUMB_RADIUS * 2 - BORDER_THICKNESS * 2,
                                panelWidth - THUMB_RADIUS * 2 - BORDER_THICKNESS * 2);
                
                // Draw arrows
                g.setColor(ARROWS_COLOR);

                // Left arrow: tip at THUMB_DIAMETER - arrowRadius on the centre line, base at
                // THUMB_DIAMETER + arrowRadius.
                int[] left_x = {THUMB_DIAMETER - arrowRadius, THUMB_DIAMETER + arrowRadius, THUMB_DIAMETER + arrowRadius};
                int[] left_y = {panelWidth2, panelWidth2 + arrowRadius, panelWidth2 - arrowRadius};
                g.fillPolygon(left_x, left_y, 3);
                
                int[] right_x = {panelWidth - THUMB_DIAMETER + arrowRadius, panelWidth - THUMB_DIAMETER - arrowRadius, panelWidth - THUMB_DIAMETER - arrowRadius};
                int[] right_y = {panelWidth2, panelWidth2 + arrowRadius, panelWidth2 - arrowRadius};
                g.fillPolygon(right_x, right_y, 3);
                
                // Up and down reuse the left and right arrays with x and y swapped, mirroring them
                // across the diagonal; this relies on the field being square.
                int up_x[] = left_y;
                int up_y[] = left_x;
                g.fillPolygon(up_x, up_y, 3);
                int down_x[] = right_y;
                int down_y[] = right_x;
                g.fillPolygon(down_x, down_y, 3);
                
                // Draw thumb
                g.setColor(BORDER_COLOR);
                // The thumb's ring is a disc larger than the thumb by BORDER_THICKNESS on every
                // side.
                g.fillOval(thumbPos.x - THUMB_RADIUS - BORDER_THICKNESS, thumbPos.y - THUMB_RADIUS - BORDER_THICKNESS, THUMB_DIAMETER + BORDER_THICKNESS * 2, THUMB_DIAMETER + BORDER_THICKNESS * 2);
                // Every non-idle state, locks included, uses the moving colour.
                g.setColor(state == STATE_IDLE ? THUMB_IDLE_COLOR : THUMB_MOVE_COLOR);
                g.fillOval(thumbPos.x - THUMB_RADIUS, thumbPos.y - THUMB_RADIUS, THUMB_DIAMETER, THUMB_DIAMETER);
                
                // Draw axis-lock lines
                g.setColor(BORDER_COLOR);
                // The lines show the axis along which the thumb may still move: horizontal when Y
                // is pinned, vertical when X is pinned, both while STATE_LOCK waits.
                if (state == STATE_LOCK || state == STATE_LOCK_Y)
                        g.drawLine(thumbPos.x - THUMB_RADIUS, thumbPos.y, thumbPos.x + THUMB_RADIUS, thumbPos.y);
                if (state == STATE_LOCK || state == STATE_LOCK_X)
                        g.drawLine(thumbPos.x, thumbPos.y - THUMB_RADIUS, thumbPos.x, thumbPos.y + THUMB_RADIUS);
        }

        /**
         * Listeners go to propertySupporter instead of the component's built-in support, so they
         * receive the position events fired by this class.
         */
        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
                propertySupporter.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
                propertySupporter.removePropertyChangeListener(listener);
        }

        /** Enables thumb auto-centering along chosen axis
         * @param xy chosen axis (0 for X, 1 for Y)
         * @param value new state
         */
        public void setAutoCenter(int xy, boolean value) {
                // xy must be 0 or 1, otherwise the array access throws. Enabling snaps that axis
                // to the centre at once; disabling leaves the thumb in place, and both notify
                // listeners.
                autoCenter[xy] = value;
                autoCenterThumbPad();
                repaintAndTriggerListeners();
        }

        /** Enables thumb position lock along chosen axis(s)
         * @param lockX lock along X axis
         * @param lockY lock along Y axis
         */
        public void setAxisLock(boolean lockX, boolean lockY) {
                // No repaint or event here; the flags act at the next updateThumbPos call and pin
                // the thumb to where that press began.
                this.lockX = lockX;
                this.lockY = lockY;
        }
}
