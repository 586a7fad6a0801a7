package simplebgc_gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import sbgc.object.BoardParams;
import sbgc.object.BoardParamsLayoutTest;
import sbgc.service.SerialCommandProcessor;
import stubs.BoardStandIn;

public class ParamsTransferTest {
    @After
    public void tearDown() throws Exception {
        StandInFixture.standIn().restartUntil = 0;
        StandInFixture.disconnect();
    }

    /**
     * Jobs 10 and 9: Board -> Write sends every block of the chosen profile, and a later Board ->
     * Read gives the same parameters.
     */
    @Test
    public void writtenParametersReadBackEqual() throws Exception {
        StandInFixture.connect();
        BoardParams written = BoardParamsLayoutTest.changed(3);
        BoardParams.setCurParams(written);
        BoardParams expected = written.clone();
        SerialCommandProcessor.writeAllParams(3);

        BoardParams.setCurParams(new BoardParams());
        SerialCommandProcessor.readAllParams(3);
        BoardParams read = BoardParams.getCurParams();
        assertEquals(BoardParams.LoadedFrom.BOARD, read.loadedFrom);
        assertTrue(read.compare(expected, 3));
    }

    /**
     * Job 9: a block that does not come (here one the program cannot parse) leaves the parameters
     * incomplete; without the main block the read fails.
     */
    @Test
    public void missingRepliesAreReported() throws Exception {
        StandInFixture.connect();
        BoardStandIn standIn = StandInFixture.standIn();
        byte[][] blocks = standIn.paramBlocks[4];
        byte[] block33 = blocks[1];
        blocks[1] = new byte[3];
        try {
            SerialCommandProcessor.readAllParams(4);
        } finally {
            blocks[1] = block33;
        }
        assertEquals(BoardParams.LoadedFrom.BOARD_INCOMPLETE, BoardParams.getCurParams().loadedFrom);

        standIn.restartUntil = Long.MAX_VALUE; // the controller falls silent
        try {
            SerialCommandProcessor.readAllParams(4);
            fail("read without the main block");
        } catch (Exception e) {
            assertEquals("The controller did not answer command 21 for profile 5", e.getMessage());
        }
    }
}
