package sbgc.ui.groups;

import sbgc.ui.GroupView;

/**
 * The controller's serial port that debug output goes to.
 */
public class DebugPortGroup extends ValueGroupPanel {
	public DebugPortGroup() {
		super("Debug port", GroupView.DEBUG, NARROW, new String[] {"Port"});
	}

	public void showPort(String port) {
		setValue(0, port);
	}
}
