/*
 * copyArray returns a separate copy with the same length and values.
 */
package sbgc.ui;

import java.util.Arrays;

public class Utils {
	/**
	 * Null stays null.
	 */
	public static int[] copyArray(int[] arr) {
		return arr != null ? Arrays.copyOf(arr, arr.length) : null;
	}
}
