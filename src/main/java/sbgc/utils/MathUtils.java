/*
 * Clamps integers into a range and converts between degrees and 14-bit angles.
 */
package sbgc.utils;

public class MathUtils {
	public static int constrain(int val, int min, int max) {
		return val < min ? min : (val > max ? max : val);
	}

	/**
	 * 14-bit angle units: 16384 is a full turn.
	 */
	public static float angle14_to_deg(int angle14) {
		return angle14 * 360f / 16384f;
	}

	public static int deg_to_angle14(float deg) {
		// Rounds to nearest: 90° gives 4096.
		return Math.round(deg * 16384f / 360f);
	}
}
