package sbgc.ui.groups;

import sbgc.ui.GroupView;

/**
 * The signal and the value of the active analog variable and of the lookup-table variable.
 */
public class AdjVarsAnalogGroup extends ValueGroupPanel {
	public AdjVarsAnalogGroup() {
		super("Analog", GroupView.BASIC, NARROW, new String[] {"Signal", "Value", "LUT signal", "LUT value"});
	}

	public void showState(int analogSignal, float analogVal, int lutSignal, float lutVal) {
		setValue(0, Integer.toString(analogSignal));
		setValue(1, Float.toString(analogVal));
		setValue(2, Integer.toString(lutSignal));
		setValue(3, Float.toString(lutVal));
	}
}
