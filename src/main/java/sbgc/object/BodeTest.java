package sbgc.object;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import sbgc.service.SerialCommand;
import sbgc.utils.DataLogger;

/**
 * Logs the Bode test data the controller sends. Used through the single instance. The first data
 * batch opens a log file in the working folder, the stop command closes it.
 */
public class BodeTest {
	final static Logger logger = Logger.getLogger(BodeTest.class.getName());

	DataLogger dataLogger = null;

	/**
	 * A data batch (38) is a sequence of samples of 3 signed words; each sample is logged as one
	 * line "v1;v2;v3". The stop command (37) closes the log whatever it carries.
	 */
	public void parse_data(SerialCommand cmd) {
		try {
			if (dataLogger == null)
				dataLogger = new DataLogger("bode_test_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt", false);
			while (cmd.getBytesAvailable() >= 6) {
				int data[] = cmd.readWordArr(3);
				dataLogger.logData(data[0] + ";" + data[1] + ";" + data[2]);
			}
		} catch (Exception e) {
			logger.error("Error parsing Bode test data: " + e.toString());
		}
	}

	public void on_stop_cmd(SerialCommand cmd) {
		final DataLogger log = dataLogger;
		if (log != null) {
			dataLogger = null;
			log.finish();
			ErrorInfo.updateStatus("Bode test data stored to " + log.getLogFileName());
		}
	}

	public static final BodeTest instance = new BodeTest();
}
