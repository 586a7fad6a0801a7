package sbgc.ui.groups;

import sbgc.object.AutoPIDInfo;
import sbgc.ui.GroupView;

/**
 * The gains found by the auto-tuning so far and its progress.
 */
public class AutoPIDGroup extends ValueGroupPanel {
	public AutoPIDGroup() {
		super("Auto-tuning", GroupView.BASIC, WIDE, new String[] {"ROLL", "PITCH", "YAW", "Progress"});
	}

	public void showInfo(AutoPIDInfo info) {
		for (int axis = 0; axis < 3; axis++)
			setValue(axis, "P " + info.p[axis] + ", I " + info.i[axis] + ", D " + info.d[axis]);
		setValue(3, info.progress + " %");
	}
}
