/*
 * Runs a vibration test on the board and records its samples to a log file. start opens the
 * logger, resets the counters and sends command 125 with the duration and sensor. parse_data then
 * logs each incoming batch and reports progress, and on_stop_cmd closes the log and checks the
 * sample count. A non-null dataLogger marks a running test, and the class is used through the
 * shared instance.
 */
package sbgc.object;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

import sbgc.service.CommandResponseListener;
import sbgc.service.SerialCommand;
import sbgc.service.upgrade.IProgressListener;
import sbgc.utils.DataLogger;

import simplebgc_gui.SimpleBGC_GUIApp;

public class VibrationTest {
	final static Logger logger = Logger.getLogger(VibrationTest.class.getName());

	/**
	 * Sent as the test length and used as 100% for progress, so 625 counted samples give 5%.
	 */
	public static final long TEST_DURATION_CNT = 12500L;
	public static final int SAMPLES_NUM_IN_BATCH = 32;
	public static final float SCALE_FACTOR = 0.25f;

	public static final HashMap<Integer, String> ERROR_BITS = new HashMap<Integer, String>();
	static {
		ERROR_BITS.put(0x01, "SENSOR_DATA_READ");
		ERROR_BITS.put(0x02, "TX_BUF_OVERFLOW");
		ERROR_BITS.put(0x04, "UNKNOWN_SENSOR");
		ERROR_BITS.put(0x08, "SENSOR_CONFIGURE");
		ERROR_BITS.put(0x10, "DATA_CLIPPED");
	}

	private static final DecimalFormat FLOAT_FORMATTER = new DecimalFormat("0.#####E0", new DecimalFormatSymbols(Locale.ENGLISH));

	DataLogger dataLogger = null;
	long data_cnt;
	int prev_cnt;
	int missed_cnt;
	long duration;

	public boolean isActive() {
		return dataLogger != null;
	}

	public synchronized void start(int sensor, String filename, IProgressListener _progressListener) throws Exception {
		duration = TEST_DURATION_CNT;

		try {
			if(dataLogger != null)
				dataLogger.finish();
			dataLogger = new DataLogger(filename, false);
			dataLogger.setHeader(Arrays.asList("%sbgc_test_data", Integer.toString(32768), Integer.toString(sensor)));
		} catch (Exception e) {
			throw new Exception("Can't open log file for writing: " + e.toString());
		}

		progressListener = _progressListener;

		data_cnt = 0;
		prev_cnt = -1;
		missed_cnt = 0;

		// Payload: a 4-byte duration, a sensor byte and 20 empty bytes.
		SerialCommand cmd = new SerialCommand(125);
		cmd.writeDWord(duration);
		cmd.writeByte(sensor);
		cmd.writeEmptyArr(20); // reserved
		// Without a confirmation, the log that was just opened is closed, so isActive returns
		// false and the caller gets an exception.
		if(CommandResponseListener.sendCommandAndWaitConfirm(cmd, 3000)) {
			if(progressListener != null)
				progressListener.onProgressStart("Vibration test started.", false);

			next_progress = 5;
		} else {
			if(dataLogger != null) {
				dataLogger.finish();
				dataLogger = null;
			}
			throw new Exception("No response on test start command");
		}
	}

	public synchronized void sendStopCmd() {
		try {
			SerialCommand cmd = new SerialCommand(125);
			// An empty command 125 is sent. Only a failed confirmation closes the log here; after
			// a confirmed send, on_stop_cmd does the closing.
			if(!CommandResponseListener.sendCommandAndWaitConfirm(cmd, 3000) &&
				dataLogger != null) {
				dataLogger.finish();
				dataLogger = null;

				if(progressListener != null)
					progressListener.onProgressFinish(false);
			}
		} catch (Exception e) {
			logger.error("Error sending stop command: " + e.toString());
		}
	}

	private int next_progress = 0;

	public void parse_data(SerialCommand cmd) {

		try {
			int cnt = cmd.readByte();
			int got_cnt = 0;
			// Each sample is three 16-bit words (6 bytes) scaled by 0.25, so a raw 400 becomes
			// 100.0; fewer than 6 trailing bytes are left unread.
			while (cmd.getBytesAvailable() >= 6) {
				int data[] = cmd.readWordArr(3);
				float sample[] = new float[] {data[0] * SCALE_FACTOR, data[1] * SCALE_FACTOR, data[2] * SCALE_FACTOR};
				logData(sample);
				got_cnt++;
			}
			// The first byte counts samples modulo 256. With prev_cnt 250 and cnt 3, delta is 9,
			// so 9 samples are expected in this packet. Just after start, prev_cnt is -1, so cnt 0
			// gives 1.
			int delta = (cnt - prev_cnt) & 0x0FF;
			if(delta != got_cnt) {
				missed_cnt += delta - got_cnt;
				ErrorInfo.setErrorText("Missed data: " + missed_cnt);
			}

			// data_cnt advances by the counter rather than by got_cnt, so on_stop_cmd can compare
			// it with the board's total.
			data_cnt += delta;
			prev_cnt = cnt;
			int progress = (int)(data_cnt * 100 / duration);
			if(progress >= next_progress) {
				if(progressListener != null) {
					progressListener.onProgressChange(progress);
					// Progress is reported at most once for each percent step.
					next_progress = progress + 1; // 1 %
				}
			}

		} catch (Exception e) {
			logger.error("Error parsing CMD_BODE_TEST_DATA: " + e.toString());
		}
	}

	void logData(float[] sample) {
		if(dataLogger != null)
			dataLogger.logData(String.join(";",
							FLOAT_FORMATTER.format(sample[0]),
							FLOAT_FORMATTER.format(sample[1]),
							FLOAT_FORMATTER.format(sample[2])
			));
	}

	public void on_stop_cmd(SerialCommand cmd) {
		try {
			long cnt = cmd.readDWordUnsigned();
			int error = cmd.readWordUnsigned();

			cmd.startReading();

			if(dataLogger != null) {
				dataLogger.finish();
				ErrorInfo.updateStatus("Test result successfuly stored to " + dataLogger.getLogFileName());
				dataLogger = null;
			} else {
				// No open log means the test already ended or never started, so nothing is
				// reported.
				return; // aborted
			}

			if(error != 0 && !SimpleBGC_GUIApp.mainView.showConfirmDialog("Errors during test: " + getErrorDescr(error) + "\nDo you want to continue?")) {
				if(progressListener != null)
					progressListener.onProgressFinish(false);
				return; // aborted
			}

			if(cnt == data_cnt) {
				ErrorInfo.setErrorText(null);
			} else {
				SimpleBGC_GUIApp.mainView.showErrorMessage("Missed data during test: " + (cnt - data_cnt));
				logger.debug("cnt: " + cnt + ", data_cnt: " + data_cnt);
			}

			if(progressListener != null)
				progressListener.onProgressFinish(true);
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	IProgressListener progressListener = null;

	public File getFile() {
		return dataLogger != null ? dataLogger.getLogFile() : null;
	}

	public static String getErrorDescr(int error) {
		StringBuilder res = new StringBuilder();
		// Each known bit is cleared after it is checked, so whatever remains is reported as
		// unknown: 0x21 gives "SENSOR_DATA_READ; unknown code '32'". Names appear in HashMap
		// iteration order.
		for(Integer bit : ERROR_BITS.keySet()) {
			if((error & bit) != 0) {
				res.append(ERROR_BITS.get(bit)).append("; ");
			}
			error &= ~bit;
		}

		if(error != 0)
			res.append("unknown code '"+error+"'");

		return res.toString();
	}

	public static final VibrationTest instance = new VibrationTest();
}
