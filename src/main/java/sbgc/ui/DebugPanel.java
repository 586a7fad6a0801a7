package sbgc.ui;

import java.io.IOException;

import javax.swing.SwingUtilities;

import sbgc.object.BoardInfo;
import sbgc.service.SerialCommand;
import sbgc.ui.groups.DebugLogGroup;
import sbgc.ui.groups.DebugPortGroup;
import sbgc.ui.groups.IGroupPanel;

import simplebgc_gui.SimpleBGC_GUIView;

/**
 * The Debug tab, shown while connected in debug mode: the debug port and the debug log.
 * 248 and 249 come on the serial thread, so their display is passed to the Swing event thread.
 */
public class DebugPanel extends TabbedPanelBase {

	private final DebugPortGroup portGroup = new DebugPortGroup();
	private final DebugLogGroup logGroup = new DebugLogGroup();

	public DebugPanel(SimpleBGC_GUIView mainView)
	{
		super(mainView);
		addGroupPanels(new IGroupPanel[] {portGroup, logGroup});
		prepareLayout();
	}

	//----------------------------------------------------------------------------------------------
	public void addLog(String msg) {
		logGroup.addLine(msg);
	}

	//----------------------------------------------------------------------------------------------
	// CMD 248: the whole payload is the text
	public void parseCmdDebugStr(SerialCommand cmd) throws IOException {
		final String text = new String(cmd.readBytes(cmd.getBytesAvailable()), "US-ASCII");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				addLog(text);
			}
		});
	}

	//----------------------------------------------------------------------------------------------
	// CMD 249: port u8, 0 for none or one of the controller's serial ports 1..4
	public void parseCmdSetDebugPort(SerialCommand cmd) throws IOException {
		final int port = cmd.readByte();
		final String name = port == 0 ? "none" : BoardInfo.getSerialPortName(port);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				portGroup.showPort(name);
			}
		});
	}
}
