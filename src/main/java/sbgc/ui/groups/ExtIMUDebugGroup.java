package sbgc.ui.groups;

import sbgc.ui.GroupView;

/**
 * The link to the external IMU and the angles it reports.
 */
public class ExtIMUDebugGroup extends ValueGroupPanel {
	public ExtIMUDebugGroup() {
		super("External IMU", GroupView.BASIC, NARROW, new String[] {"State", "Packets", "Angles"});
	}

	public void showInfo(String state, String packets, String angles) {
		setValue(0, state);
		setValue(1, packets);
		setValue(2, angles);
	}
}
