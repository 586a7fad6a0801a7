package sbgc.object;

import java.io.IOException;

import javax.swing.SwingUtilities;

import sbgc.service.SerialCommand;

import simplebgc_gui.SimpleBGC_GUIApp;

/**
 * Feeds the status bar of the main view: the status text and the error text. The error text joins
 * the text set by setErrorText, the names of the board's error bits, the external sensor error and
 * the count of communication errors. The view is updated on the Swing event thread.
 */
public class ErrorInfo {
	/**
	 * Names of the bits of the error code in the realtime data, bit 0 first.
	 */
	public static final String[] BOARD_ERROR_NAMES = new String[] {
			"no sensor", "IMU sensor", "frame IMU sensor", "EEPROM", "low battery", "motor driver",
			"emergency stop", "encoder", "configuration", "overheat", "CAN bus", "motor overcurrent",
			"I2C bus", "estimator", "RC input", "firmware" };

	private static String errorText = null;
	private static String boardErrorText = null;
	private static String extSensErrorText = null;
	private static int comErrorCount = 0;

	public static synchronized void setBoardError(int errorCode, int subError) {
		String text = null;
		if (errorCode != 0) {
			StringBuilder sb = new StringBuilder("Board error: ");
			String sep = "";
			for (int bit = 0; bit < 16; bit++) {
				if ((errorCode & (1 << bit)) != 0) {
					sb.append(sep).append(bit < BOARD_ERROR_NAMES.length ? BOARD_ERROR_NAMES[bit] : "bit " + bit);
					sep = ", ";
				}
			}
			if (subError != 0)
				sb.append(" (").append(subError).append(")");
			text = sb.toString();
		}
		boardErrorText = text;
		showErrorText();
	}

	public static synchronized void setExtSensError(int err) {
		extSensErrorText = (err != 0 ? "External sensor error: " + err : null);
		showErrorText();
	}

	public static synchronized void setErrorText(String text) {
		errorText = text;
		showErrorText();
	}

	public static void updateStatus(final String text) {
		runInUI(new Runnable() {
			@Override
			public void run() {
				SimpleBGC_GUIApp.mainView.setStatusText(text);
			}
		});
	}

	/**
	 * Reads the error code and the optional data that follow the id of the failed command.
	 */
	public static String formatCmdErrorInfo(SerialCommand cmd) throws IOException {
		String text = "Error code " + cmd.readByte();
		int n = cmd.getBytesAvailable();
		if (n > 0)
			text += ", data: " + SerialCommand.dumpBytes(cmd.readBytes(n), n);
		return text;
	}

	public static synchronized void addError(int code) {
		comErrorCount++;
		showErrorText();
	}

	//----------------------------------------------------------------------------------------------
	private static void showErrorText() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { errorText, boardErrorText, extSensErrorText,
				comErrorCount > 0 ? "Communication errors: " + comErrorCount : null }) {
			if (part != null)
				sb.append(sb.length() > 0 ? "; " : "").append(part);
		}
		final String text = sb.length() > 0 ? sb.toString() : null;
		runInUI(new Runnable() {
			@Override
			public void run() {
				SimpleBGC_GUIApp.mainView.setErrorText(text);
			}
		});
	}

	private static void runInUI(Runnable r) {
		if (SimpleBGC_GUIApp.mainView != null)
			SwingUtilities.invokeLater(r);
	}
}
