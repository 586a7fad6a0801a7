/*
 * Shows one row per axis with the axis' calibration state and its number of correction points.
 */
package sbgc.ui.groups;

import sbgc.ui.GroupView;

/**
 * The cogging calibration of each axis' motor.
 */
public class CoggingCalibGroup extends ValueGroupPanel {
	private static final String[] STATES = {"not calibrated", "calibrated", "calibrating"};

	public CoggingCalibGroup() {
		super("Cogging calibration", GroupView.ADVANCED, NARROW, new String[] {"ROLL", "PITCH", "YAW"});
	}

	public void showAxis(int axis, int state, int points) {
		// A state past the named ones, for example 5 with 12 points, shows as "state 5, 12
		// points".
		setValue(axis, (state < STATES.length ? STATES[state] : "state " + state) + ", " + points + " points");
	}
}
