/*
 * Builds the tab from a trigger group and an analog group and passes each real-time state to them.
 * updateRealtimeState splits its six values between the two groups.
 */
package sbgc.ui;

import sbgc.ui.groups.AdjVarsAnalogGroup;
import sbgc.ui.groups.AdjVarsTriggerGroup;
import sbgc.ui.groups.IGroupPanel;

import simplebgc_gui.SimpleBGC_GUIView;

/**
 * The adjustable variables tab: the state of the triggers and the analog variables.
 */
public class AdjVarsPanel extends TabbedPanelBase {

	private final AdjVarsTriggerGroup triggerGroup = new AdjVarsTriggerGroup();
	private final AdjVarsAnalogGroup analogGroup = new AdjVarsAnalogGroup();

	public AdjVarsPanel(SimpleBGC_GUIView mainView)
	{
		super(mainView);
		addGroupPanels(new IGroupPanel[] {triggerGroup, analogGroup});
		prepareLayout();
	}

	//----------------------------------------------------------------------------------------------
	public void updateRealtimeState(int triggerSignal, int triggerAction, int analogSignal, float analogVal, int lutSignalVal, float lutVarVal) {
		triggerGroup.showState(triggerSignal, triggerAction);
		// The analog group takes the analog signal and value, then the lookup-table signal and
		// value, as its four rows in that order.
		analogGroup.showState(analogSignal, analogVal, lutSignalVal, lutVarVal);
	}
}
