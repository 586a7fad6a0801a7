package sbgc.ui.groups;

import sbgc.ui.GroupView;

/**
 * The signal of the active trigger and the action it runs.
 */
public class AdjVarsTriggerGroup extends ValueGroupPanel {
	public AdjVarsTriggerGroup() {
		super("Trigger", GroupView.BASIC, NARROW, new String[] {"Signal", "Action"});
	}

	public void showState(int signal, int action) {
		setValue(0, Integer.toString(signal));
		setValue(1, Integer.toString(action));
	}
}
