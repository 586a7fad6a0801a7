package sbgc.object;

import java.io.IOException;

import sbgc.service.SerialCommand;

/**
 * The state of the auto-tuning that the controller sends while it runs.
 */
public class AutoPIDInfo {
	public int progress;
	public final int[] p = new int[3];
	public final int[] i = new int[3];
	public final int[] d = new int[3];

	// CMD 35 from the controller, 10 bytes: progress u8 (0..100 %), then for ROLL, PITCH and YAW
	// the gains found so far: P u8, I u8, D u8.
	public static AutoPIDInfo parse(SerialCommand cmd) throws IOException {
		final AutoPIDInfo info = new AutoPIDInfo();
		info.progress = cmd.readByte();
		for (int axis = 0; axis < 3; axis++) {
			info.p[axis] = cmd.readByte();
			info.i[axis] = cmd.readByte();
			info.d[axis] = cmd.readByte();
		}
		return info;
	}
}
