package sbgc.ui;

import java.io.IOException;
import java.util.Locale;

import sbgc.service.SerialCommand;
import sbgc.ui.groups.ExtIMUDebugGroup;
import sbgc.ui.groups.IGroupPanel;
import sbgc.ui.groups.MavlinkStateGroup;
import sbgc.utils.MathUtils;

import simplebgc_gui.SimpleBGC_GUIView;

/**
 * The MavLink tab: the state of the MavLink channels and of the external IMU.
 */
public class MavlinkPanel extends TabbedPanelBase {

	private final MavlinkStateGroup stateGroup = new MavlinkStateGroup();
	private final ExtIMUDebugGroup extIMUGroup = new ExtIMUDebugGroup();

	public MavlinkPanel(SimpleBGC_GUIView mainView)
	{
		super(mainView);
		addGroupPanels(new IGroupPanel[] {stateGroup, extIMUGroup});
		prepareLayout();
	}

	//----------------------------------------------------------------------------------------------
	public void MavlinkShowState(String commonInfo, String[] info) {
		stateGroup.showState(commonInfo, info);
	}

	//----------------------------------------------------------------------------------------------
	// CMD 106, 13 bytes: state u8 (bit 0 connected, bit 1 data valid), packets received u32,
	// parse errors u16, then ROLL, PITCH, YAW angles s16 in 14-bit units
	public void parseExtIMUDebugInfo(SerialCommand cmd) throws IOException {
		final int state = cmd.readByte();
		final long packets = cmd.readDWordUnsigned();
		final int errors = cmd.readWordUnsigned();
		final int[] angles = cmd.readWord3();
		extIMUGroup.showInfo(
				((state & 1) != 0 ? "connected" : "not connected") + ((state & 2) != 0 ? ", data valid" : ""),
				packets + " received, " + errors + " errors",
				String.format(Locale.ROOT, "%.1f, %.1f, %.1f", MathUtils.angle14_to_deg(angles[0]),
						MathUtils.angle14_to_deg(angles[1]), MathUtils.angle14_to_deg(angles[2])));
	}
}
