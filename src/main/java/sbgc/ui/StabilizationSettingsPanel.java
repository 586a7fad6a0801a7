package sbgc.ui;

import java.io.IOException;

import sbgc.object.AutoPIDInfo;
import sbgc.service.SerialCommand;
import sbgc.ui.groups.AutoPIDGroup;
import sbgc.ui.groups.CoggingCalibGroup;
import sbgc.ui.groups.IGroupPanel;

import simplebgc_gui.SimpleBGC_GUIView;

/**
 * The stabilization tab: the auto-tuning progress and the cogging calibration.
 */
public class StabilizationSettingsPanel extends TabbedPanelBase {

	private final AutoPIDGroup autoPIDGroup = new AutoPIDGroup();
	private final CoggingCalibGroup coggingCalibGroup = new CoggingCalibGroup();

	public StabilizationSettingsPanel(SimpleBGC_GUIView mainView)
	{
		super(mainView);
		addGroupPanels(new IGroupPanel[] {autoPIDGroup, coggingCalibGroup});
		prepareLayout();
	}

	//----------------------------------------------------------------------------------------------
	public void updateAutoPIDInfo(AutoPIDInfo info) {
		autoPIDGroup.showInfo(info);
	}

	//----------------------------------------------------------------------------------------------
	// CMD 92, 9 bytes: for ROLL, PITCH and YAW: state u8 (0 not calibrated, 1 calibrated,
	// 2 calibrating), number of correction points u16
	public void parseCoggingCalibInfo(SerialCommand cmd) throws IOException {
		for (int axis = 0; axis < 3; axis++) {
			final int state = cmd.readByte();
			coggingCalibGroup.showAxis(axis, state, cmd.readWordUnsigned());
		}
	}
}
