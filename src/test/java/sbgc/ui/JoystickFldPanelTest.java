/*
 * Drives a JoystickFldPanel with synthetic mouse events on the Swing thread and checks the
 * property-change values it fires: Points for thumb positions, and the marker "reset" for
 * EVENT_POS_RESET. setUp builds a 200 px panel with output range 1000, paints it once into an
 * off-screen image and registers the listener. mouse() clears the captured events, dispatches one
 * left-button event and returns the last value fired, or null if the event fired nothing. Each
 * test is a sequence of press, drag and release calls whose expected Points follow from the 30 px
 * to 400 scale noted above setUp.
 */
package sbgc.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class JoystickFldPanelTest {
	private JoystickFldPanel panel;
	private final List<Object> events = new ArrayList<Object>();
	/**
	 * Reset events become the string "reset" and every other change becomes its new value, so one
	 * list can be checked against both Points and the marker.
	 */
	private final PropertyChangeListener listener = e -> events.add(
			e.getPropertyName().equals(JoystickFldPanel.EVENT_POS_RESET) ? "reset" : e.getNewValue());

	// A 200 px field (thumb centre 25..175, centre 100) with output ±1000: 30 px give 400
	@Before
	public void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel = new JoystickFldPanel(1000);
			panel.setSize(200, 200);
			panel.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
			panel.addPropertyChangeListener(listener);
		});
	}

	private Object mouse(int id, int x, int y, int clicks) throws Exception {
		events.clear();
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id, 0,
				InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
		// Only the last value counts, so a step that fires several changes is judged by its final
		// position.
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}

	@Test
	public void dragKeepsGrabOffsetAndClampsToSquare() throws Exception {
		// The press at x 110 is 10 px off centre yet reports 0,0, so the grab offset is kept. The
		// drag to 140,70 then moves 30 px right and 30 px up, giving 400,400, which shows Y grows
		// upward.
		assertEquals(new Point(0, 0), mouse(MouseEvent.MOUSE_PRESSED, 110, 100, 1));
		assertEquals(new Point(400, 400), mouse(MouseEvent.MOUSE_DRAGGED, 140, 70, 1));
		// At 300,300 the point lies far past the field, so X clamps to +1000 and Y, being below
		// the field, clamps to -1000. Releasing there keeps the clamped point.
		assertEquals(new Point(1000, -1000), mouse(MouseEvent.MOUSE_DRAGGED, 300, 300, 1));
		assertEquals(new Point(1000, -1000), mouse(MouseEvent.MOUSE_RELEASED, 300, 300, 1));
	}

	@Test
	public void dragStartedOutsideThumbIsIgnored() throws Exception {
		// The press at 30,30 is off the thumb, so the drag that follows fires nothing.
		mouse(MouseEvent.MOUSE_PRESSED, 30, 30, 1);
		assertEquals(null, mouse(MouseEvent.MOUSE_DRAGGED, 60, 60, 1));
	}

	@Test
	public void removedListenerGetsNoEvents() throws Exception {
		SwingUtilities.invokeAndWait(() -> panel.removePropertyChangeListener(listener));
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 1);
		assertEquals(null, mouse(MouseEvent.MOUSE_DRAGGED, 130, 70, 1));
	}

	@Test
	public void releaseRecentresAutoCenterAxis() throws Exception {
		// Axis 0 is set to auto-centre. On release X returns to 0, while Y keeps its 400 from the
		// 30 px upward drag.
		panel.setAutoCenter(0, true);
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, 130, 70, 1);
		assertEquals(new Point(0, 400), mouse(MouseEvent.MOUSE_RELEASED, 130, 70, 1));
	}

	@Test
	public void doubleClickOutsideThumbResets() throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 1);
		mouse(MouseEvent.MOUSE_DRAGGED, 130, 70, 1);
		mouse(MouseEvent.MOUSE_RELEASED, 130, 70, 1);
		// This second-click press lies away from the thumb. It fires a reset and then 0,0, in that
		// order. events still holds both values because mouse() cleared the list only before this
		// press.
		mouse(MouseEvent.MOUSE_PRESSED, 30, 170, 2);
		assertEquals("reset", events.get(0));
		assertEquals(new Point(0, 0), events.get(1));
	}

	@Test
	public void doubleClickInsideThumbLocksAxisOfFirstClearMove() throws Exception {
		// A double-click press on the thumb centre arms the axis choice. A 3 px drag gives 3 × 400
		// / 30 = 40 on each axis.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 2);
		// Under 5 px no axis is chosen and the thumb moves freely
		assertEquals(new Point(40, -40), mouse(MouseEvent.MOUSE_DRAGGED, 103, 103, 2));
		// Mostly horizontal: Y stays where the press was
		assertEquals(new Point(400, 0), mouse(MouseEvent.MOUSE_DRAGGED, 130, 106, 2));
		// X stays the chosen axis. Moving 30 px left gives -400, and the 60 px vertical move is
		// ignored, so Y stays 0.
		assertEquals(new Point(-400, 0), mouse(MouseEvent.MOUSE_DRAGGED, 70, 160, 2));
	}

	@Test
	public void axisLockHoldsLockedAxis() throws Exception {
		// With these arguments the 30,30 drag yields X 0 and Y -400 (down is negative), so the
		// first argument holds X in place.
		panel.setAxisLock(true, false);
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100, 1);
		assertEquals(new Point(0, -400), mouse(MouseEvent.MOUSE_DRAGGED, 130, 130, 1));
	}
}
