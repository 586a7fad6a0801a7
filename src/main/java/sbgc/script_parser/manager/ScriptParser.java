package sbgc.script_parser.manager;

import java.io.IOException;

import sbgc.object.ErrorInfo;
import sbgc.service.SerialCommand;

/**
 * Reports the running script's progress on the status line.
 */
public class ScriptParser {
	// CMD 58: the counter of the script command being run u16, error code u8 (0: none)
	public static void parseCmdScriptDebug(SerialCommand cmd) throws IOException {
		final int counter = cmd.readWordUnsigned();
		final int error = cmd.readByte();
		ErrorInfo.updateStatus("Script: command " + counter + ", error " + error);
	}
}
