package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * Realtime data of a CAN motor driver, written to the debug log.
 */
public class CanDrvRealtimeData {
	// CMD 101, 5 bytes: driver id u8 (1..7), motor current s16 (mA), temperature s8 (degrees C),
	// error bits u8
	public static void parse(SerialCommand cmd) throws IOException {
		final int id = cmd.readByte();
		final int current = cmd.readWord();
		final int temperature = cmd.readByteSigned();
		final int errors = cmd.readByte();
		DebugVars.log("CAN driver " + id + ": current " + current + " mA, temperature " + temperature
				+ " C, errors " + errors);
	}
}
