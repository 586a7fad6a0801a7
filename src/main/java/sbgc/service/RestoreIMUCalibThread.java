/*
 * Restores IMU calibration data from a backup file onto the controller, in a background thread.
 * The static restoreIMUCalib asks the user for a file and starts one thread. That thread's run
 * decodes the backup's records, checks each one's CRC32 and writes it to a controller file chosen
 * by record type and IMU kind. It then sends command 114 and waits for the controller to come
 * back. Progress, completion and errors are reported through the supplied listener, the status
 * line and an error dialog.
 */
package sbgc.service;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.CRC32;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.application.ResourceMap;

import sbgc.object.BackupData;
import sbgc.object.ErrorInfo;
import sbgc.object.IMUCalib;
import sbgc.service.upgrade.IProgressListener;
import sbgc.utils.FileUtil;

import simplebgc_gui.SimpleBGC_GUIApp;

public class RestoreIMUCalibThread extends Thread {
    static final Logger logger = Logger.getLogger(RestoreIMUCalibThread.class.getName());
    
    /**
     * Only one restore runs at a time: a new thread is started only when this is null or the
     * previous thread has ended.
     */
    static RestoreIMUCalibThread restoreIMUCalibThread = null;
    
    /**
     * Filled by restoreIMUCalib before the thread starts, and run reads its strings, so a thread
     * built directly through the constructor needs it set first.
     */
    static ResourceMap resourceMap = null;
    
    final boolean isFrameIMU;
    final File file;
    final IProgressListener progressListener;
    
    public static void restoreIMUCalib(final boolean isFrameIMU, final IProgressListener progressListener) {
        // Check thread is already running
        if ((restoreIMUCalibThread == null) || !restoreIMUCalibThread.isAlive()) {
            
            // Get Locale resources map
            resourceMap = SimpleBGC_GUIApp.getResourceMap();
            
            // Display select IMU calibration file dialog
            final File f = SimpleBGC_GUIApp.mainView.showProfileLoadDialog(
                    resourceMap.getString("title.dialog_IMU_calib_file"), "data");
            // A null file means the dialog was closed without a choice, so no thread is started.
            if( f != null ) {
                // Start restore IMU calibration thread
                restoreIMUCalibThread = new RestoreIMUCalibThread(isFrameIMU, f, progressListener);
                restoreIMUCalibThread.start();
            }
        }
    }
    
    public RestoreIMUCalibThread(final boolean isFrameIMU, final File file, final IProgressListener progressListener) {
        this.isFrameIMU = isFrameIMU;
        this.file = file;
        this.progressListener = progressListener;
    }
    
    @Override
    public void run() {
        
        // Progress is opened before the file is read, so even a failed read gets the matching
        // finish call below.
        progressListener.onProgressStart(resourceMap.getString("progress.restore_IMU_calib"), false);
        // InterruptedException ends the restore quietly, with no status text and no dialog. Any
        // other exception is shown in an error dialog queued on the Swing event thread.
        try {
            // Read backup file
            BackupData backup = FileUtil.readBackupData(2, file);
            final ByteArrayInputStream bis = new ByteArrayInputStream(backup.data);
            final DataInputStream dis = new DataInputStream(bis);
            // Each record is a 1-byte type, a 2-byte big-endian size, an 8-byte CRC32 and then
            // size data bytes, so a 3-byte record uses 14 bytes. Each written record reports
            // progress as type times 30, so type 2 reports 60.
            while (dis.available() > 0) {
                // Type
                final int type = dis.readByte();
                // Size
                final int size = dis.readShort();
                // Check sum
                final long crc32 = dis.readLong();
                // Data
                final byte[] data = new byte[size];
                // A short read means the file ends inside a record, which is reported as
                // corruption.
                if (dis.read(data) != data.length) {
                    throw new Exception("File is corrupted: EOF reached for calibration " + type);
                }
                final CRC32 crc = new CRC32();
                crc.update(data);
                // A mismatch aborts the restore before this record is written, but records before
                // it have already been sent to the controller.
                if (crc.getValue() != crc32) {
                    throw new Exception("File is corrupted: bad CRC for calibration " + type);
                }
                
                // File id for this calibration type
                final int fileId = IMUCalib.getCalibFileId(type, isFrameIMU);
                
                // Write data to controller
                SerialCommandProcessor.writeFile(fileId, data, progressListener);
                
                // Progress
                progressListener.onProgressChange(type * 30);
            }
            
            // Send reset command
            SerialCommandProcessor.sendCommand(new SerialCommand(114));
            
            // Wait for reset
            SerialCommandProcessor.waitForReset(progressListener);
            
            // Report successful finish
            ErrorInfo.updateStatus(resourceMap.getString("status.restore_IMU_calib.done"));
            
        } catch(InterruptedException ignore) {
            // Finish normally
        } catch(final Exception e) {
            // Report error
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Runs on the event thread because it opens a dialog; the exception's message
                    // is read here, after run has left the catch block.
                    SimpleBGC_GUIApp.mainView.showErrorMessage(e.getMessage(),
                                resourceMap.getString("error.restore_IMU_calib"));
                }
            });
        } finally {
            // Reached on success, interruption and error alike, so the progress display is always
            // closed.
            progressListener.onProgressFinish(true);
        }
    }
}
