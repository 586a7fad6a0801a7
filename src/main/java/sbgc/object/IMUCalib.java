package sbgc.object;

/**
 * Controller file ids of the IMU calibration records a backup file holds.
 */
public class IMUCalib {
	/**
	 * File id by record type 1..3, for the main IMU and the frame IMU.
	 */
	static final int[] MAIN_IMU_FILE_IDS = {1, 2, 3};
	static final int[] FRAME_IMU_FILE_IDS = {4, 5, 6};

	public static int getCalibFileId(int type, boolean isFrameIMU) throws Exception {
		if (type < 1 || type > MAIN_IMU_FILE_IDS.length)
			throw new Exception("Unknown calibration type " + type);
		return isFrameIMU ? FRAME_IMU_FILE_IDS[type - 1] : MAIN_IMU_FILE_IDS[type - 1];
	}
}
