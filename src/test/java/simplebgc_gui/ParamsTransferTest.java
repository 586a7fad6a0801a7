package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import sbgc.object.BoardParams;
import sbgc.object.BoardParamsLayoutTest;
import sbgc.service.SerialCommandProcessor;
import sbgc.ui.SpravComboBoxModel;
import sbgc.utils.FileUtil;
import stubs.BoardStandIn;

public class ParamsTransferTest {
    @After
    public void tearDown() throws Exception {
        // Undoes the silence set in missingRepliesAreReported so the next test's controller
        // answers again; disconnecting leaves the next test to connect afresh.
        StandInFixture.standIn().restartUntil = 0;
        StandInFixture.disconnect();
    }

    /**
     * Connects and writes parameters changed in the profile; returns a copy of them.
     */
    static BoardParams writeChanged(int profile) throws Exception {
        StandInFixture.connect();
        BoardParams written = BoardParamsLayoutTest.changed(profile);
        BoardParams.setCurParams(written);
        // The clone keeps the values as set, to compare with what a later read puts into the
        // current parameters.
        BoardParams expected = written.clone();
        SerialCommandProcessor.writeAllParams(profile);
        return expected;
    }

    /**
     * Board -> Write sends every block of the chosen profile, and a later Board ->
     * Read gives the same parameters.
     */
    @Test
    public void writtenParametersReadBackEqual() throws Exception {
        BoardParams expected = writeChanged(3);

        BoardParams.setCurParams(new BoardParams());
        SerialCommandProcessor.readAllParams(3);
        BoardParams read = BoardParams.getCurParams();
        assertEquals(BoardParams.LoadedFrom.BOARD, read.loadedFrom);
        assertTrue(read.compare(expected, 3));
    }

    static void chooseFile(File file) throws Exception {
        JFileChooser fc = ConnectionTest.dialogContent(JFileChooser.class);
        // Runs on the event thread; approveSelection accepts the file as the chooser's approve
        // button would.
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    static void waitForStatus(String start) throws Exception {
        // Polls every 50 ms for at most 200 rounds, about 10 s, and returns without failing on
        // timeout; the assertions after it catch a status that never came.
        for (int i = 0; i < 200 && !AppFixture.statusText().startsWith(start); i++)
            Thread.sleep(50);
    }

    /**
     * File -> Load profile... and File -> Save profile... act on the profile
     * chosen in the list, as Board -> Write and Board -> Read do.
     */
    @Test
    public void profileFilesActOnChosenProfile() throws Exception {
        SimpleBGC_GUIView view = StandInFixture.connect();
        File file = File.createTempFile("profile", ".xml");
        file.deleteOnExit();
        BoardParams.setCurParams(BoardParamsLayoutTest.changed(1));
        BoardParams expected = BoardParams.getCurParams().clone();
        FileUtil.saveProfile(file, 1);
        BoardParams.setCurParams(new BoardParams());
        // Chooses index 1 in the profile list; the status text below numbers profiles from 1, so
        // this is "profile 2".
        SwingUtilities.invokeAndWait(() -> ((SpravComboBoxModel) view.profileComboBox.getModel()).setCurrent(1));

        // invokeLater, not invokeAndWait, because loadProfile opens the file chooser and this
        // thread must stay free to answer it in chooseFile.
        SwingUtilities.invokeLater(() -> view.loadProfile());
        chooseFile(file);
        waitForStatus("Profile loaded");
        SwingUtilities.invokeAndWait(() -> view.writeParams());
        waitForStatus("Parameters of profile 2 are written");
        BoardParams.setCurParams(new BoardParams());
        SerialCommandProcessor.readAllParams(1);
        assertTrue(BoardParams.getCurParams().compare(expected, 1));

        SwingUtilities.invokeLater(() -> view.saveProfile());
        chooseFile(file);
        waitForStatus("Profile saved");
        BoardParams.setCurParams(new BoardParams());
        // The file written by Save must hold the expected values for profile 1 again.
        assertTrue(FileUtil.loadProfile(file, 1).compare(expected, 1));
    }

    /**
     * A block that does not come (here one the program cannot parse) leaves the parameters
     * incomplete; without the main block the read fails.
     */
    @Test
    public void missingRepliesAreReported() throws Exception {
        StandInFixture.connect();
        BoardStandIn standIn = StandInFixture.standIn();
        byte[][] blocks = standIn.paramBlocks[4];
        // Block index 1 of profile index 4 is the one read with command 33. A 3-byte reply in its
        // place cannot be parsed, and finally puts the real block back for later tests.
        byte[] block33 = blocks[1];
        blocks[1] = new byte[3];
        try {
            SerialCommandProcessor.readAllParams(4);
        } finally {
            blocks[1] = block33;
        }
        assertEquals(BoardParams.LoadedFrom.BOARD_INCOMPLETE, BoardParams.getCurParams().loadedFrom);

        // A restartUntil beyond any clock time makes onCommand drop every command, so no block
        // arrives, not even the main one.
        standIn.restartUntil = Long.MAX_VALUE; // the controller falls silent
        try {
            SerialCommandProcessor.readAllParams(4);
            fail("read without the main block");
        } catch (Exception e) {
            // Profile index 4 appears as profile 5 in the message; command 21 reads the main
            // block.
            assertEquals("The controller did not answer command 21 for profile 5", e.getMessage());
        }
    }
}
