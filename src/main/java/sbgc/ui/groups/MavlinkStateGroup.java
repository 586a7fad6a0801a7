package sbgc.ui.groups;

import sbgc.ui.GroupView;

/**
 * The data the controller gets over MavLink, and the statistics of its two channels.
 */
public class MavlinkStateGroup extends ValueGroupPanel {
	public MavlinkStateGroup() {
		super("MavLink state", GroupView.BASIC, WIDE, new String[] {"Data", "Channel 1", "Channel 2"});
	}

	public void showState(String commonInfo, String[] info) {
		setValue(0, commonInfo);
		setValue(1, info[0]);
		setValue(2, info[1]);
	}
}
