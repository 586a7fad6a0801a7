/*
 * Saves BoardParams to a temporary file and loads them back through FileUtil. The tests check the
 * file header, that loading installs the result as the current parameters, and that files from
 * older program and firmware versions are migrated. save() makes the given parameters current
 * before saving and then replaces them with fresh ones, so a load must really come from the file.
 */
package sbgc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sbgc.object.BoardParams;
import sbgc.object.BoardParamsLayoutTest;
import sbgc.object.CANDeviceScanInfo;

/**
 * File -> Save profile..., File -> Load profile...
 */
public class ProfileFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File save(BoardParams params) throws Exception {
        BoardParams.setCurParams(params);
        File file = tmp.newFile();
        FileUtil.saveProfile(file, params.curProfile);
        BoardParams.setCurParams(new BoardParams());
        return file;
    }

    @Test
    public void savedParametersLoadBackEqual() throws Exception {
        BoardParams saved = BoardParamsLayoutTest.changed(0);
        // A one-entry CAN device map is added so that map also travels through the file.
        saved.CAN_device_id_map = new java.util.LinkedHashMap<String, CANDeviceScanInfo>();
        saved.CAN_device_id_map.put("drv1", new CANDeviceScanInfo(17));
        // The firmware version set here is the one the saved header records, next to the program's
        // own app-ver.
        BoardParamsLayoutTest.board(2730, 0);
        File file = save(saved);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<board-params app-ver=\"2732\" firmware-ver=\"2730\">"));

        // Loading into profile 0 matches the profile that compare checks below.
        BoardParams loaded = FileUtil.loadProfile(file, 0);
        assertSame(loaded, BoardParams.getCurParams());
        assertEquals(BoardParams.LoadedFrom.FILE, loaded.loadedFrom);
        assertTrue(loaded.compare(saved, 0));
    }

    @Test
    public void fileOfOlderProgramAndFirmwareIsMigrated() throws Exception {
        // The file is written under firmware 2700, and its header is then changed to app-ver 2600,
        // so the load sees both an older program and an older firmware.
        BoardParamsLayoutTest.board(2700, 0);
        BoardParams saved = new BoardParams();
        saved.curProfile = 2;
        saved.encoder_limit_min[0] = -20;
        saved.profiles[2].poles_deprecated = new int[]{14, 16, 18};
        File file = save(saved);
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Files.write(file.toPath(), xml.replace("app-ver=\"2732\"", "app-ver=\"2600\"").getBytes("UTF-8"));

        BoardParamsLayoutTest.board(2730, 0);
        // The file's profile is loaded into slot 2. The loaded parameters show curProfile 0, the
        // deprecated poles moved into poles, -20 reappearing as -60 in frame_cam_angle_min, and
        // the tripod gyro flag set.
        BoardParams loaded = FileUtil.loadProfile(file, 2);
        // the migrations take the profile the file's profile went into, not the current one
        assertArrayEquals(new int[]{14, 16, 18}, loaded.poles);
        assertEquals(0, loaded.curProfile);
        assertEquals(-60, loaded.frame_cam_angle_min[0]);
        assertEquals(BoardParams.FLAG3_TRIPOD_MODE_GYRO_ONLINE_CALIB, loaded.general_flags3);
    }
}
