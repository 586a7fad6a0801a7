package sbgc.object;

import java.util.Arrays;

/**
 * What the program keeps for one CAN driver: the function it was found assigned to and its extra
 * config slots (slot 2 holds the auxiliary motor settings, see ExtMotorParams).
 */
public class CanDrvSoftParams {
    public static final int EXTRA_CFG_SLOT_NUM = 4;

    /**
     * The function the driver was found assigned to; 0 for none. Cleared before the parameters
     * are written (BoardParams.beforeApply), as the written outputs assign the drivers again.
     */
    public int assignment;

    /**
     * The bytes of each extra config slot; null for an empty slot.
     */
    public byte[][] extra_cfg = new byte[EXTRA_CFG_SLOT_NUM][];

    /**
     * One entry per CAN driver, BoardParams.CAN_DRV_NUM_MAX in all, with nothing assigned and every
     * slot empty.
     */
    public static CanDrvSoftParams[] getDefaultValues() {
        CanDrvSoftParams[] list = new CanDrvSoftParams[BoardParams.CAN_DRV_NUM_MAX];
        for (int i = 0; i < list.length; i++)
            list[i] = new CanDrvSoftParams();
        return list;
    }

    /**
     * Stores a copy of data in the slot. Without overwrite a slot that already holds data keeps it.
     */
    public void setExtraCfgBytes(int slot, byte[] data, boolean overwrite) {
        if (overwrite || extra_cfg[slot] == null)
            extra_cfg[slot] = Arrays.copyOf(data, data.length);
    }

    /**
     * size bytes: the slot's data, cut or filled up with zeros; all zeros for an empty slot.
     */
    public byte[] getExtraCfgBytes(int slot, int size) {
        return extra_cfg[slot] != null ? Arrays.copyOf(extra_cfg[slot], size) : new byte[size];
    }

    /**
     * A file of another program version may keep fewer extra config slots; the missing ones are
     * added empty. (A file without them keeps the constructor's empty slots.)
     */
    public void onAppVersionChange(int oldVer) {
        if (extra_cfg.length < EXTRA_CFG_SLOT_NUM)
            extra_cfg = Arrays.copyOf(extra_cfg, EXTRA_CFG_SLOT_NUM);
    }

    public void clearAssignment() {
        assignment = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CanDrvSoftParams))
            return false;
        CanDrvSoftParams p = (CanDrvSoftParams) o;
        return assignment == p.assignment && Arrays.deepEquals(extra_cfg, p.extra_cfg);
    }

    @Override
    public int hashCode() {
        return 31 * assignment + Arrays.deepHashCode(extra_cfg);
    }
}
